package push

import android.content.Context
import androidx.annotation.WorkerThread
import com.crashlytics.CrashlyticsManager
import com.foodsoul.domain.App
import com.google.android.gms.common.e_2
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.jvm.internal.Ref
import r8.g_2

class PushTokenProvider(private val context: Context = App.appContext()) {

    private fun storeTokenResult(token: Ref.ObjectRef<Any>, task: g_2<String?>) {
        if (task.s() && task.o()?.isNotEmpty() == true) {
            token.element = task.o()!!
        }
    }

    @WorkerThread
    fun fetchToken(): String = if (isPlayServicesAvailable()) {
        try {
            val token = Ref.ObjectRef<Any>()
            token.element = ""
            FirebaseMessaging.getInstance().token
                .c {
                    storeTokenResult(token, it)
                }
            println("Firebase Push token requested")
            token.element as String
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
            ""
        }
    } else ""


    // 0 is the success result code of the availability check
    private fun isPlayServicesAvailable(): Boolean =
        e_2.m().g(context) == 0

}
