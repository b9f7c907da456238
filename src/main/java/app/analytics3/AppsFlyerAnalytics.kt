/*
 * Sends app events to AppsFlyer once it has been set up with a key from analytics settings or,
 * failing that, a translated string. init must run first; until it succeeds, trackEvent drops
 * every event, and the screen callbacks do nothing.
 */
package app.analytics3

import android.app.Activity
import android.app.Application
import android.content.Context
import app.analytics.FsEvent
import app.prefs.SettingsPreferences
import com.appsflyer.AppsFlyerLib
import app.cart.TranslatedStrings
class AppsFlyerAnalytics : AnalyticsTracker {
    /**
     * Application kept from init and passed as the context of each trackEvent call.
     */
    private var context: Context? = null

    override fun trackEvent(event: FsEvent) {
        if (!initialized) return

        // Only a non-empty category and label go into the map; the action becomes the event name.
        val params = mutableMapOf<String, Any?>()
        if (event.category.isNotEmpty()) {
            params["category"] = event.category
        }
        if (event.label.isNotEmpty()) {
            params["label"] = event.label
        }

        AppsFlyerLib.getInstance().trackEvent(context, event.action, params)
    }

    override fun init(application: Application) {
        if (initialized) return
        context = application

        val ac = SettingsPreferences.getAnalyticsSettings()
        var appsflyer_key = ac?.appsFlyerKey
        if (appsflyer_key.isNullOrEmpty()) {
            appsflyer_key = TranslatedStrings.getStringByName("apps_flyer_key")
        }

        // An empty key leaves the flag false, so a later init call tries again.
        if (appsflyer_key.isNotEmpty()) {
            AppsFlyerLib.getInstance().setCollectIMEI(false)
            AppsFlyerLib.getInstance().enableLocationCollection(false)
            AppsFlyerLib.getInstance().setMinTimeBetweenSessions(0)
            AppsFlyerLib.getInstance().init(appsflyer_key, null, application)
            AppsFlyerLib.getInstance().startTracking(application, appsflyer_key)
            initialized = true
        }
    }

    override fun onScreenResumed(screenName: String, activity: Activity) {}

    override fun onScreenPaused(screenName: String, activity: Activity) {}

    companion object {
        /**
         * Kept in the companion object, so one flag is shared by every instance of this class.
         */
        private var initialized = false
    }
}
