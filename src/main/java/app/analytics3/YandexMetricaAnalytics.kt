/*
 * Activates the main AppMetrica SDK in init, then forwards event actions and passes screen resume
 * and pause on as session calls. No flag guards these calls, so they reach the SDK whether or not
 * init ran.
 */
package app.analytics3

import android.app.Activity
import android.app.Application
import app.analytics.FsEvent
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

/**
 * Yandex Metrica Analytics
 */
class YandexMetricaAnalytics : AnalyticsTracker {

    override fun trackEvent(event: FsEvent) {
        YandexMetrica.reportEvent(event.action)
    }

    override fun init(application: Application) {
        val config = YandexMetricaConfig.newConfigBuilder("00000000-0000-0000-0000-000000000000").build()
        YandexMetrica.activate(application, config)
        // Location tracking is switched off right after activation.
        YandexMetrica.setLocationTracking(false)
        YandexMetrica.enableActivityAutoTracking(application)
    }

    override fun onScreenResumed(screenName: String, activity: Activity) {
        YandexMetrica.resumeSession(activity)
    }

    override fun onScreenPaused(screenName: String, activity: Activity) {
        YandexMetrica.pauseSession(activity)
    }
}
