/*
 * Sends one Notification category event per call, with action Update notification list and no
 * label, to the shared AnalyticsTracker.
 */
package app.analytics2

import analytics.AnalyticsTracker
import app.analytics.FsEvent

object NotificationEvents {
    fun onNotificationListUpdate() {
        val event = FsEvent.Builder().setCategory("Notification")
            .setAction("Update notification list")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }
}
