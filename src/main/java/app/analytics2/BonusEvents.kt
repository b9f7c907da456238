/*
 * Sends one Bonus event per call, with action Update bonuses list and no label, to the shared
 * AnalyticsTracker.
 */
package app.analytics2

import analytics.AnalyticsTracker
import app.analytics.FsEvent

object BonusEvents {
    fun onUpdateBonusesList() {
        val event = FsEvent.Builder().setAction("Update bonuses list")
            .setCategory("Bonus")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }
}
