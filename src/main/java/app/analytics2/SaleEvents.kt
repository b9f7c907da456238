/*
 * Sends one Sale event per call, with action Click in Sale and no label, to the shared
 * AnalyticsTracker.
 */
package app.analytics2

import analytics.AnalyticsTracker
import app.analytics.FsEvent

object SaleEvents {
    fun onSaleClick() {
        val event = FsEvent.Builder().setAction("Click in Sale")
            .setCategory("Sale")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }
}
