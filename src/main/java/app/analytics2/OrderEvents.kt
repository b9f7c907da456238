/*
 * Reports ordering steps as Order category events sent to the shared AnalyticsTracker: choosing
 * delivery mode and payment, paying, the finish result, resending, repeating and cancelling. Each
 * method builds and sends exactly one event and keeps no state. Most use a fixed action; a few
 * take the action or the label from their argument, and in this object only the success report
 * attaches a price and a currency.
 */
package app.analytics2

import analytics.AnalyticsTracker
import app.analytics.FsEvent

object OrderEvents {
    fun onOrderWriteFeedbackClick() {
        val event = FsEvent.Builder().setCategory("Order")
            .setAction("Click write feedback")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onHistoryUpdate() {
        val event = FsEvent.Builder().setCategory("Order")
            .setAction("Update history")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    /**
     * The flag picks the action: true gives Select Pickup Mode and false gives Select Delivery
     * Mode; no label is set.
     */
    fun onDeliveryModeSelected(isPickup: Boolean) {
        val event = FsEvent.Builder().setCategory("Order")
            .setAction(
                if (isPickup) "Select Pickup Mode" else "Select Delivery Mode"
            )
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onPayOrderClick() {
        val event = FsEvent.Builder().setCategory("Order")
            .setAction("Pay order")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    /**
     * The deliveryPrice argument is sent under the key price, the same key FoodItemEvents uses for
     * item prices; for example, 3.0 and USD give label Success, price 3.0 and currency USD.
     * onOrderFailure sends the same action with label Failure and no amounts.
     */
    fun onOrderSuccess(deliveryPrice: Double, currency: String) {
        val event = FsEvent.Builder().setCategory("Order")
            .setAction("Finish request order")
            .setLabel("Success")
            .put("price", deliveryPrice)
            .put("currency", currency)
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onOrderFailure() {
        val event = FsEvent.Builder().setCategory("Order")
            .setAction("Finish request order")
            .setLabel("Failure")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onResendClick() {
        val event = FsEvent.Builder().setCategory("Order")
            .setAction("Click in re-send")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onRepeatOrderClick() {
        val event = FsEvent.Builder().setCategory("Order")
            .setAction("Click in repeat order")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    /**
     * The three ordering methods share the action Click ordering, and the label, Online, Google
     * Pay or Cash, is what distinguishes them.
     */
    fun onOrderingOnline() {
        val event = FsEvent.Builder().setCategory("Order")
            .setAction("Click ordering")
            .setLabel("Online")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onOrderingGooglePay() {
        val event = FsEvent.Builder().setCategory("Order")
            .setAction("Click ordering")
            .setLabel("Google Pay")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onOrderingCash() {
        val event = FsEvent.Builder().setCategory("Order")
            .setAction("Click ordering")
            .setLabel("Cash")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    /**
     * Unlike the fixed ordering labels, the label here is whatever string the caller passes, sent
     * as is with no check for empty text.
     */
    fun onPaymentChosen(namePayment: String) {
        val event = FsEvent.Builder().setCategory("Order")
            .setAction("Chosen Payment")
            .setLabel(namePayment)
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onCancelOrderClick() {
        val event = FsEvent.Builder().setCategory("Order")
            .setAction("Click cancel order")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }
}
