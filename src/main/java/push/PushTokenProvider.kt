/*
 * Gets the Firebase messaging token synchronously. It returns an empty string when Play Services
 * are unavailable, the task fails or yields an empty token, or an exception is thrown. Exceptions
 * are logged to Crashlytics first.
 */
package push

import android.content.Context
import androidx.annotation.WorkerThread
import com.crashlytics.CrashlyticsManager
import com.foodsoul.domain.App
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.jvm.internal.Ref
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class PushTokenProvider(private val context: Context = App.instance) {

    /**
     * Copies the result only on success with a non-empty token; otherwise the holder keeps the
     * empty string set before the call.
     */
    private fun storeTokenResult(token: Ref.ObjectRef<Any>, task: Task<String?>) {
        if (task.isSuccessful && task.result?.isNotEmpty() == true) {
            token.element = task.result!!
        }
    }

    /**
     * Tasks.await blocks the calling thread and throws IllegalStateException on the main thread,
     * so this must run on a worker thread.
     */
    @WorkerThread
    fun fetchToken(): String = if (isPlayServicesAvailable()) {
        try {
            val token = Ref.ObjectRef<Any>()
            token.element = ""
            val task = FirebaseMessaging.getInstance().token
            Tasks.await(task)
            storeTokenResult(token, task)
            println("Firebase Push token requested")
            token.element as String
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
            ""
        }
    } else ""


    /**
     * Only ConnectionResult.SUCCESS counts; any other status, such as services missing or needing
     * an update, returns false.
     */
    private fun isPlayServicesAvailable(): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

}
