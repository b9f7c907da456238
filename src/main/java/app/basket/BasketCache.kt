/*
 * Holds the basket's items plus three lists of special offers; each list may be null and defaults
 * to empty.
 */
package app.basket

import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.specialOffers.SpecialOffer

data class BasketCache(
    val items: List<CartItem>?,
    val autoSpecialOffers: List<SpecialOffer>? = ArrayList(),
    val promoSpecialOffers: List<SpecialOffer>? = ArrayList(),
    val freeItemOffersWithoutItemsInBasket: List<SpecialOffer>? = ArrayList()
)
