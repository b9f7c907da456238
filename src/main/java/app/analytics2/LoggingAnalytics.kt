package app.analytics2

import android.app.Activity
import android.app.Application
import android.util.Log
import app.analytics.FsEvent
import app.analytics3.AnalyticsTracker

// Stand-ins for the trackers of the Branch and CRM analytics services, whose code the app does not
// hold: they write the events and screens to the log instead.
open class LoggingAnalytics(private val tag: String) : AnalyticsTracker {

    /**
     * Only category, action and label are logged; any other params are not written.
     */
    override fun trackEvent(event: FsEvent) {
        Log.d(tag, "event ${event.category} / ${event.action} / ${event.label}")
    }

    override fun init(application: Application) {
        Log.d(tag, "started for ${application.packageName}")
    }

    /**
     * Only the screen name is written; the activity is not logged.
     */
    override fun onScreenResumed(screenName: String, activity: Activity) {
        Log.d(tag, "screen shown: $screenName")
    }

    override fun onScreenPaused(screenName: String, activity: Activity) {
        Log.d(tag, "screen hidden: $screenName")
    }
}

/**
 * The tag tells apart the two trackers' lines in the log.
 */
class BranchAnalytics : LoggingAnalytics("BranchAnalytics")

class CrmAnalytics : LoggingAnalytics("CrmAnalytics")
