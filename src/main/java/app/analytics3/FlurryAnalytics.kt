/*
 * Reports events to Flurry and maps screen resume and pause to Flurry session start and end. This
 * happens only after init has built the agent from a key in analytics settings or a translated
 * string. Without a non-empty key every call is skipped.
 */
package app.analytics3

import android.app.Activity
import android.app.Application
import app.analytics.FsEvent
import app.prefs.SettingsPreferences
import app.cart.TranslatedStrings
import com.flurry.android.FlurryAgent

class FlurryAnalytics : AnalyticsTracker {
    private var initialized: Boolean = false

    override fun trackEvent(event: FsEvent) {
        if (initialized) {
            // Only the action is sent; category, label and params are dropped.
            FlurryAgent.logEvent(event.action)
        }
    }

    override fun onScreenResumed(screenName: String, activity: Activity) {
        if (initialized) {
            FlurryAgent.onStartSession(activity)
        }
    }

    override fun onScreenPaused(screenName: String, activity: Activity) {
        if (initialized) {
            FlurryAgent.onEndSession(activity)
        }
    }

    override fun init(application: Application) {
        val ac = SettingsPreferences.getAnalyticsSettings()
        var flurry_key = ac?.flurryKey
        if (flurry_key.isNullOrEmpty()) {
            flurry_key = TranslatedStrings.getStringByName("flurry_key")
        }
        if (flurry_key.isNotEmpty()) {
            FlurryAgent.Builder().withLogEnabled(false)
                .build(application, flurry_key)
            initialized = true
        }
    }
}
