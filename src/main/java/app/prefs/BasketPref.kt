/*
 * Stores the basket as JSON in basket_pref under KEY_1.
 */
package app.prefs

import app.basket.BasketCache
import app.basket.CartManager

object BasketPref: BasePreferences() {
    override fun getPreferencesName(): String = "basket_pref"

    /**
     * Saves are ignored until loadBasket has run, so a save made before loading cannot overwrite
     * the stored basket.
     */
    private var restored = false

    /**
     * Marks the basket as restored even when parsing throws; in that case it returns null and
     * later saves go through.
     */
    fun loadBasket(): BasketCache? {
        restored = true
        return try {
            getJsonObject(
                "KEY_1",
                BasketCache::class.java
            )
        } catch (ignore: Exception) {
            null
        }
    }

    fun saveBasket(cartManager: CartManager?){
        if(!restored){
            return
        }
        putString("KEY_1", toJson(cartManager?.toBasketCache()))
    }
}
