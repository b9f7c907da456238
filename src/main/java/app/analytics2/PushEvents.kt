/*
 * Reports push notifications in the Push category, sending one event per call to the shared
 * AnalyticsTracker. Receipt puts the type's name in the label, while click and swipe put the name
 * into the action and use the label for the reaction; for a type named X, a click sends action
 * Action Push X with label Click.
 */
package app.analytics2

import analytics.AnalyticsTracker
import app.analytics.FsEvent
import com.foodsoul.data.dto.push.PushType

object PushEvents {

    fun onPushReceived(type: PushType) {
        val event = FsEvent.Builder().setAction("Received Push")
            .setCategory("Push")
            .setLabel(type.name)
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onPushActionClick(type: PushType) {
        val event = FsEvent.Builder().setAction("Action Push ${type.name}")
            .setCategory("Push")
            .setLabel("Click")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onPushSwipe(type: PushType) {
        val event = FsEvent.Builder().setAction("Action Push ${type.name}")
            .setCategory("Push")
            .setLabel("Swipe")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

}
