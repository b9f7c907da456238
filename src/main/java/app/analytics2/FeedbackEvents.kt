/*
 * Reports feedback list updates, clicks and send results to analytics under the category string
 * FeedBack, spelled with a capital B. Each method builds an event with only a category and a fixed
 * action, with no label or extra values, and passes it to the shared AnalyticsTracker. Success and
 * failure of sending are separate actions rather than labels on one action.
 */
package app.analytics2

import analytics.AnalyticsTracker
import app.analytics.FsEvent

object FeedbackEvents {
    fun onFeedbackListUpdate() {
        val event = FsEvent.Builder().setAction("Update list feedback")
            .setCategory("FeedBack")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onSendFeedbackSuccess() {
        val event = FsEvent.Builder().setAction("Success send feedback")
            .setCategory("FeedBack")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onSendFeedbackFailure() {
        val event = FsEvent.Builder().setAction("Failure send feedback")
            .setCategory("FeedBack")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    /**
     * Same action text as OrderEvents.onOrderWriteFeedbackClick; only the category separates the
     * two events.
     */
    fun onWriteFeedbackClick() {
        val event = FsEvent.Builder().setAction("Click write feedback")
            .setCategory("FeedBack")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onSendFeedbackClick() {
        val event = FsEvent.Builder().setAction("Click send feedback")
            .setCategory("FeedBack")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }
}
