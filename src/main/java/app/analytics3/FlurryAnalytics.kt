package app.analytics3

import android.app.Activity
import android.app.Application
import app.analytics.FsEvent
import app.prefs.SettingsPreferences
import services.ResourceStrings
import flurry.FlurryHelper

class FlurryAnalytics : AnalyticsTracker {
    private var initialized: Boolean = false

    override fun trackEvent2(event: FsEvent) {
        if (initialized) {
            FlurryHelper.logEvent(event.action)
        }
    }

    override fun onScreenResumed(screenName: String, activity: Activity) {
        if (initialized) {
            FlurryHelper.onStartSession(activity)
        }
    }

    override fun onScreenPaused(screenName: String, activity: Activity) {
        if (initialized) {
            FlurryHelper.onEndSession(activity)
        }
    }

    override fun init2(application: Application) {
        val ac = SettingsPreferences.getAnalyticsSettings()
        var flurry_key = ac?.flurryKey
        if (flurry_key.isNullOrEmpty()) {
            flurry_key = ResourceStrings.getStringByName("flurry_key")
        }
        if (flurry_key.isNotEmpty()) {
            FlurryHelper.FlurryAgentBuilder().build(application, flurry_key)
            FlurryHelper.setLogEnabled(false)
            initialized = true
        }
    }
}
