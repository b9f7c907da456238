/*
 * Both methods send the action Click go to Menu in the EmptyScreen category, one event per call to
 * the shared AnalyticsTracker, and only the label, History or Basket, tells the two apart.
 */
package app.analytics2

import analytics.AnalyticsTracker
import app.analytics.FsEvent

object EmptyScreenEvents {
    fun onEmptyScreenGoToHistory() {
        val event = FsEvent.Builder().setCategory("EmptyScreen")
            .setAction("Click go to Menu")
            .setLabel("History")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onEmptyScreenGoToBasket() {
        val event = FsEvent.Builder().setCategory("EmptyScreen")
            .setAction("Click go to Menu")
            .setLabel("Basket")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }
}
