/*
 * Same minimum-sum test, passed to the discount calculator for basket discounts.
 */
package app.cart

import com.foodsoul.data.dto.cart.CartItem

internal object MinimumSumPredicate : (CartItem) -> Boolean {
    override fun invoke(item: CartItem) = item.cartSettings.minimumSum == true
}
