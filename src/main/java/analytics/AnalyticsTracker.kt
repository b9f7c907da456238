/*
 * Fans every screen-pause, screen-resume, event and init call out to a fixed list of seven
 * trackers, and is reached only through the shared instance that getInstance creates on first use.
 * Each call reaches every tracker in list order with the same arguments.
 */
package analytics

import android.app.Activity
import android.app.Application
import app.analytics.FsEvent
import app.analytics2.BranchAnalytics
import app.analytics2.CrmAnalytics
import app.analytics3.AppsFlyerAnalytics
import app.analytics3.FacebookAnalytics
import app.analytics3.FlurryAnalytics
import app.analytics3.YandexMetricaAnalytics
import app.analytics3.YandexReporterAnalytics
import com.crashlytics.CrashlyticsManager

class AnalyticsTracker private constructor() : app.analytics3.AnalyticsTracker {

    /**
     * Filled only in init below; the order of this list is the order in which every call reaches
     * the trackers.
     */
    private val analyticsTrackers: MutableList<app.analytics3.AnalyticsTracker> = mutableListOf()

    init {
        analyticsTrackers.add(BranchAnalytics())
        analyticsTrackers.add(CrmAnalytics())
        analyticsTrackers.add(AppsFlyerAnalytics())
        analyticsTrackers.add(FacebookAnalytics())
        analyticsTrackers.add(FlurryAnalytics())
        analyticsTrackers.add(YandexMetricaAnalytics())
        analyticsTrackers.add(YandexReporterAnalytics())
    }

    override fun onScreenPaused(screenName: String, activity: Activity) {
        analyticsTrackers.forEach { analytics ->
            analytics.onScreenPaused(screenName, activity)
        }
    }

    override fun onScreenResumed(screenName: String, activity: Activity) {
        analyticsTrackers.forEach { analytics ->
            analytics.onScreenResumed(screenName, activity)
        }
    }

    override fun trackEvent(event: FsEvent) {
        analyticsTrackers.forEach { analytics ->
            analytics.trackEvent(event)
        }
    }

    /**
     * The try wraps the whole loop, so an exception from one tracker's init is logged and the
     * trackers after it in the list are not initialised.
     */
    override fun init(application: Application) {
        try {
            analyticsTrackers.forEach { analytics ->
                analytics.init(application)
            }
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
        }
    }

    companion object {
        private var instance: AnalyticsTracker? = null

        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): AnalyticsTracker {
            if (instance == null) {
                instance = AnalyticsTracker()
            }
            return instance!!
        }
    }
}
