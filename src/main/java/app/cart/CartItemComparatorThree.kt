/*
 * Sorts cart items from lowest to highest BonusCalculator.getItemSum result, passing false. Ties
 * give 0.
 */
package app.cart

import com.foodsoul.data.dto.cart.CartItem
import kotlin.comparisons.compareValues

class CartItemComparatorThree : Comparator<CartItem> {
    override fun compare(o1: CartItem, o2: CartItem): Int {
        return compareValues(
            BonusCalculator.getItemSum(o1, false),
            BonusCalculator.getItemSum(o2, false)
        )
    }
}
