/*
 * Handles uncaught exceptions. When a throwable's message contains one of the listed substrings,
 * it logs to Crashlytics, restarts the main activity and exits with status 2. Every other
 * throwable goes to the default handler that was in place when this object was built.
 */
package app.basket

import android.app.Application
import com.crashlytics.CrashlyticsManager
import com.foodsoul.presentation.feature.main.activity.MainActivity
import kotlin.system.exitProcess

class CrashHandler(private val application: Application) : Thread.UncaughtExceptionHandler {
    private val defaultHandler: Thread.UncaughtExceptionHandler?
    private val ignoredMessages: List<String>

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        throwable.printStackTrace()
        // A null message becomes empty, matches no listed substring, and so goes to the default
        // handler.
        val message = throwable.message ?: ""
        // Known crashes restart the app instead of reaching the default handler
        if (ignoredMessages.any { message.contains(it) }) {
            CrashlyticsManager.logThrowable(throwable)
            MainActivity.start(application)
            exitProcess(2)
        } else {
            // If no default handler was set at construction, the throwable is only printed.
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }

    init {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        ignoredMessages = listOf("v4.provider.FontsContractCompat", "com.yandex.metrica")
    }
}
