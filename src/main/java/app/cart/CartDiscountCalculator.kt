/*
 * Works out how much money a cart's special offers take off, per item and for the whole basket.
 * getBasketDiscount calls getMaxDiscount, which caps the summed item discounts at the sum
 * BonusCalculator.getFilteredSum gives for the same predicate. getItemDiscount does the per-item
 * work and reads rounding settings from LocationPrefs.
 */
package app.cart

import app.dialog.cost
import app.dialog.round
import app.basket.CartManager
import app.dialog.isNullOrEmpty
import app.prefs.LocationPrefs
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.cart.CartSpecialOfferType
import com.foodsoul.data.dto.foods.Modifier

object CartDiscountCalculator {

    /**
     * Returns 0.0 when the limit is zero or negative. Only items with cartSettings.discount set,
     * and passing the predicate if one is given, count. The result is the smaller of their
     * discount and the limit: a discount of 300 against a limit of 250 gives 250.
     */
    private fun getMaxDiscount(basket: CartManager, predicate: ((CartItem) -> Boolean)?): Double {
        val withdrawLimit = BonusCalculator.getFilteredSum(basket, predicate)

        if (withdrawLimit <= 0) {
            return 0.0
        }
        
        val discounted = getItemsDiscount(basket) { item ->
            item.cartSettings.discount && (predicate == null || predicate(item))
        }

        return if (discounted > withdrawLimit) { withdrawLimit } else { discounted }
    }

    /**
     * A null predicate means every item in the basket is summed.
     */
    private fun getItemsDiscount(basket: CartManager, predicate: ((CartItem) -> Boolean)?): Double {
        val items = if (predicate == null) {
            basket.items
        } else {
            basket.items.filter(predicate)
        }
        return items.sumOf { getItemDiscount(it) }
    }

    /**
     * Passes the capped discount through cost() from app.dialog before returning it.
     */
    fun getBasketDiscount(basket: CartManager, predicate: ((CartItem) -> Boolean)? = null): Double {
        return (getMaxDiscount(basket, predicate)).cost()
    }

    /**
     * Free items never add a discount.
     */
    fun getItemDiscount(item: CartItem): Double {
        if (item.isFreeItem) return 0.0
        val parameterItem = item.chosenParameter
        var totalAmountWithOldPrice = 0.0

        // Old-price offers are only summed here, as a share of the cost. They are skipped in the
        // main loop and reduce the base that percentage offers apply to.
        parameterItem.specialOffers
            .filter { it.showInOldPrice }
            .forEach { offer ->
                val discountAmount: Double = offer.discountAmount / 100
                totalAmountWithOldPrice += parameterItem.cost * discountAmount
            }

        val totalAmountWithOldPriceFormatted = totalAmountWithOldPrice.round()

        if (parameterItem.specialOffers.isNullOrEmpty()) return 0.0

        var totalDiscount = 0.0
        for (offer in parameterItem.specialOffers) {
            // Offers with a zero or negative amount are ignored. Old-price offers were handled
            // above.
            if (offer.discountAmount <= 0 || offer.showInOldPrice) continue

            // A fixed offer adds its rounded amount once per forCount and does not touch
            // modifiers.
            if (offer.type == CartSpecialOfferType.DISCOUNT_FIXED) {
                val oldPriceFormatted = offer.discountAmount.round()
                totalDiscount = totalDiscount + (oldPriceFormatted * offer.forCount)
                continue
            }

            // Example: cost 1000, one old-price offer of 10 (100 off) and a percentage offer of 20
            // with forCount 1 gives (1000 − 100) × 0.2 = 180, scaled to LocationPrefs.precision.
            val discountAmount: Double = offer.discountAmount / 100
            var totalAmount =
                ((parameterItem.cost - totalAmountWithOldPriceFormatted) * discountAmount).toBigDecimal(). setScale(LocationPrefs.precision, LocationPrefs.roundingMode).toDouble() * offer.forCount

            val allModifiers = mutableListOf<Modifier>()
            for (modifiersByCategory in parameterItem.categoryModifiers) {
                modifiersByCategory.modifiers?.let { allModifiers.addAll(it) }
            }

            // Only modifiers actually chosen (count above zero) get the offer's percentage.
            val modifiersCountGreaterZero = allModifiers.filter { it.count > 0 }
            if (modifiersCountGreaterZero.isNullOrEmpty()) {
                totalDiscount = totalDiscount + totalAmount
            } else {
                var modifierCostSum = 0.0
                for (modifier in modifiersCountGreaterZero) {
                    val modifierCost = modifier.getCalculatedPrice(parameterItem, false)
                    // Each modifier's discount is rounded before it is multiplied by that
                    // modifier's count.
                    modifierCostSum += ((modifierCost * discountAmount).round() * modifier.count)
                }
                // Multiply modifier sum with count
                if (item.cartSettings.modifiersMultiplier) {
                    modifierCostSum *= offer.forCount.toDouble()
                }
                totalAmount += modifierCostSum

                totalDiscount = totalDiscount + totalAmount
            }
        }
        // Clamps a negative total to zero.
        return if (totalDiscount < 0) 0.0 else totalDiscount
    }

}
