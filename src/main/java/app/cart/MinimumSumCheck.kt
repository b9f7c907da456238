/*
 * Matches items flagged to count toward the minimum sum; null never matches.
 */
package app.cart

import com.foodsoul.data.dto.cart.CartItem

internal object MinimumSumCheck : (CartItem) -> Boolean {
    override fun invoke(item: CartItem) = item.cartSettings.minimumSum == true
}
