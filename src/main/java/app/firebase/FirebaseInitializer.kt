package app.firebase

import android.content.Context
import com.google.firebase.d_2

object FirebaseInitializer {
    fun initialize(context: Context) {
        d_2.p(context)
    }
}
