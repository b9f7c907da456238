/*
 * Reports basket screen actions to analytics. Each method builds one FsEvent in the Basket
 * category with a fixed action, sometimes adds a label, and hands it straight to the shared
 * AnalyticsTracker instance. The object holds no state, so its methods can be called in any order
 * and any number of times, and each call sends exactly one event.
 */
package app.analytics2

import analytics.AnalyticsTracker
import app.analytics.FsEvent

object BasketEvents {
    fun onClearBasketDialogShown() {
        val event = FsEvent.Builder().setAction("Showing dialog clear Basket")
            .setCategory("Basket")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onMinSumDialogShown() {
        val event = FsEvent.Builder().setAction("Showing dialog min sum")
            .setCategory("Basket")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    /**
     * Shares its action, Showing dialog min sum, with onMinSumDialogShown and onShowMinSumDialog;
     * only the label, Go to Menu here, tells the three apart.
     */
    fun onMinSumGoToMenu() {
        val event = FsEvent.Builder().setAction("Showing dialog min sum")
            .setCategory("Basket")
            .setLabel("Go to Menu")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onLeftMenuGoToBasket() {
        val event = FsEvent.Builder().setAction("Click go to Basket")
            .setCategory("Basket")
            .setLabel("LeftMenu")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onShowMinSumDialog() {
        val event = FsEvent.Builder().setAction("Showing dialog min sum")
            .setCategory("Basket")
            .setLabel("Close")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    /**
     * Success and failure of clearing the basket share the action Dialog clear Basket and differ
     * only by their label.
     */
    fun onClearBasketSuccess() {
        val event = FsEvent.Builder().setAction("Dialog clear Basket")
            .setCategory("Basket")
            .setLabel("Success")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onClearBasketFailure() {
        val event = FsEvent.Builder().setAction("Dialog clear Basket")
            .setCategory("Basket")
            .setLabel("Failure")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }
}
