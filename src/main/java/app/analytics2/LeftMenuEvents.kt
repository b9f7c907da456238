/*
 * Reports two left menu clicks, Call Us and Change Location, as LeftMenu category events with
 * fixed actions and no label, sending one event to the shared AnalyticsTracker per call.
 */
package app.analytics2

import analytics.AnalyticsTracker
import app.analytics.FsEvent

object LeftMenuEvents {
    fun onCallUsClick() {
        val event = FsEvent.Builder().setCategory("LeftMenu")
            .setAction("Click Call Us")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onChangeLocationClick() {
        val event = FsEvent.Builder().setCategory("LeftMenu")
            .setAction("Click Change Location")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }
}
