/*
 * Reports food item interactions in the FoodItem category, passing one event per call to the
 * shared AnalyticsTracker. Most methods send a fixed action alone. Adding and removing an item
 * each use a single shared action, with the label Menu or Basket naming the target, and the add
 * methods also attach the price, plus the currency where given, as extra key-value entries.
 */
package app.analytics2

import analytics.AnalyticsTracker
import app.analytics.FsEvent

object FoodItemEvents {
    fun onShowFullImage() {
        val event = FsEvent.Builder().setCategory("FoodItem")
            .setAction("Show Full Image Food")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onRemoveModifiers() {
        val event = FsEvent.Builder().setCategory("FoodItem")
            .setAction("Click remove Modifiers")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onRemoveFromFavorite() {
        val event = FsEvent.Builder().setCategory("FoodItem")
            .setAction("Remove from Favorite")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    /**
     * Removal from Menu and from Basket send the same action, Click remove Item Food, told apart
     * by their label; unlike the add methods they carry no price.
     */
    fun onRemoveFoodFromMenu() {
        val event = FsEvent.Builder().setCategory("FoodItem")
            .setAction("Click remove Item Food")
            .setLabel("Menu")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onRemoveFoodFromBasket() {
        val event = FsEvent.Builder().setCategory("FoodItem")
            .setAction("Click remove Item Food")
            .setLabel("Basket")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onCollapseAllClick() {
        val event = FsEvent.Builder().setCategory("FoodItem")
            .setAction("Click icon Collapse all")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onChangeFoodParameters() {
        val event = FsEvent.Builder().setCategory("FoodItem")
            .setAction("Click Change parameters Food")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    /**
     * Attaches the price under the key price but, unlike the two add-item methods, sends no
     * currency, so a price of 4.5 arrives with no unit.
     */
    fun onAddFoodToFavorite(price: Double) {
        val event = FsEvent.Builder().setCategory("FoodItem")
            .setAction("Add to Favorite")
            .put("price", price)
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onAddModifiers() {
        val event = FsEvent.Builder().setCategory("FoodItem")
            .setAction("Click add Modifiers")
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    /**
     * Example: price 4.5 and currency EUR give action Click add Item Food, label Menu, price 4.5
     * and currency EUR; onAddFoodToBasket builds the same event with label Basket.
     */
    fun onAddFoodToMenu(price: Double, currency: String) {
        val event = FsEvent.Builder().setCategory("FoodItem")
            .setAction("Click add Item Food")
            .setLabel("Menu")
            .put("price", price)
            .put("currency", currency)
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }

    fun onAddFoodToBasket(price: Double, currency: String) {
        val event = FsEvent.Builder().setCategory("FoodItem")
            .setAction("Click add Item Food")
            .setLabel("Basket")
            .put("price", price)
            .put("currency", currency)
            .build()
        AnalyticsTracker.getInstance().trackEvent(event)
    }
}
