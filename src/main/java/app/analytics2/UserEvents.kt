/*
 * Sends one User category event per call, with action Registered and no label, to the shared
 * AnalyticsTracker.
 */
package app.analytics2

import analytics.AnalyticsTracker
import app.analytics.FsEvent

object UserEvents {
    fun onUserRegistered() {
        val event = FsEvent.Builder().setAction("Registered")
            .setCategory("User")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }
}
