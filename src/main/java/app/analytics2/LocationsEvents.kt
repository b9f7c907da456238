/*
 * Sends one Locations event per call, with action Click in search view and label Search, to the
 * shared AnalyticsTracker.
 */
package app.analytics2

import analytics.AnalyticsTracker
import app.analytics.FsEvent

object LocationsEvents {
    fun onSearchViewClick() {
        val event = FsEvent.Builder().setCategory("Locations")
            .setAction("Click in search view")
            .setLabel("Search")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }
}
