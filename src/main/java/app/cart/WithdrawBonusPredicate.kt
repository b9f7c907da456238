package app.cart

import com.foodsoul.data.dto.cart.CartItem

/**
 * Same withdrawal test, passed to the discount calculator when limiting withdrawals.
 */
internal object WithdrawBonusPredicate : (CartItem) -> Boolean {
    override fun invoke(item: CartItem) = item.bonuses?.withdraw == true
}
