/*
 * Sends events and session pauses and resumes to a separate AppMetrica reporter, keyed from
 * analytics settings or, failing that, a translated string. init must succeed first. An empty key
 * or an exception during activation turns every later call into a no-op.
 */
package app.analytics3

import android.app.Activity
import android.app.Application
import app.analytics.FsEvent
import app.prefs.SettingsPreferences
import com.crashlytics.CrashlyticsManager
import com.yandex.metrica.IReporter
import com.yandex.metrica.ReporterConfig
import com.yandex.metrica.YandexMetrica
import app.cart.TranslatedStrings
class YandexReporterAnalytics : AnalyticsTracker {
    /**
     * Fetched with the same key used to activate it; null until init succeeds.
     */
    private var reporter: IReporter? = null
    private var initialized: Boolean = false

    override fun trackEvent(event: FsEvent) {
        if (initialized) {
            reporter?.reportEvent(event.action)
        }
    }

    override fun onScreenResumed(screenName: String, activity: Activity) {
        if (initialized) {
            reporter?.resumeSession()
        }
    }

    override fun onScreenPaused(screenName: String, activity: Activity) {
        if (initialized) {
            reporter?.pauseSession()
        }
    }

    override fun init(application: Application) {
        val ac = SettingsPreferences.getAnalyticsSettings()
        var yandexKey: String? = ac?.yandexKey
        if (yandexKey.isNullOrEmpty()) {
            yandexKey = TranslatedStrings.getStringByName("yandex_appmetrica_key")
        }
        if (yandexKey.isNotEmpty()) {
            // Any exception from building, activating or fetching the reporter goes to
            // CrashlyticsManager and leaves initialized false.
            try {
                val reporterConfig = ReporterConfig.newConfigBuilder(yandexKey).build()
                YandexMetrica.activateReporter(application, reporterConfig)
                reporter = YandexMetrica.getReporter(application, yandexKey)
                initialized = true
            } catch (e: Exception) {
                CrashlyticsManager.logThrowable(e)
                initialized = false
            }
        }
    }
}
