/*
 * Sends one ShortCut event per call, with action Click shortCut and the caller's name string,
 * unchanged, as the label.
 */
package app.analytics2

import analytics.AnalyticsTracker
import app.analytics.FsEvent

object ShortCutEvents {
    fun onShortCutClick(name: String) {
        val event = FsEvent.Builder().setAction("Click shortCut")
            .setCategory("ShortCut")
            .setLabel(name)
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }
}
