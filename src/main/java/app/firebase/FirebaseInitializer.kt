/*
 * Sets up the default Firebase app through one call that takes an Android Context.
 */
package app.firebase

import android.content.Context
import com.google.firebase.FirebaseApp

object FirebaseInitializer {
    fun initialize(context: Context) {
        FirebaseApp.initializeApp(context)
    }
}
