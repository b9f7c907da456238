/*
 * Matches cart items flagged for free delivery; a null flag never matches.
 */
package app.cart

import com.foodsoul.data.dto.cart.CartItem

internal object FreeDeliveryCheck : (CartItem) -> Boolean {
    override fun invoke(item: CartItem) = item.cartSettings.freeDelivery == true
}
