/*
 * Computes the cart's money figures: line and basket sums, the minimum-order check, free delivery,
 * delivery cost, the bonuses that may be withdrawn or accrued, and the total to pay. Every sum
 * starts from getItemSum, which prices one cart line through its chosen parameter. Filtered sums
 * pick lines with a check object and pass the matching predicate to the discount calculator, so
 * the discount covers the same lines. Settings, client balance and the pickup choice are read from
 * the preference objects on every call, so results follow the latest stored values.
 */
package app.cart

import app.dialog.round
import app.dialog.isZero
import app.dialog.cents
import app.basket.CartManager
import app.cart.CartDiscountCalculator as DiscountCalculator
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import com.foodsoul.data.dto.cart.CartItem
import kotlin.math.min

object BonusCalculator {

    fun getMinimumDeliverySum(isPickupSelected: Boolean): Double {
        val minSum = DeliveryThreshold.getThreshold()
        // A negative threshold, or a delivery order, falls back to the delivery rules; e.g. pickup
        // with threshold 500 gives 500, pickup with -1 gives minOrderAmount.
        return if (isPickupSelected && minSum >= 0) {
            minSum
        } else {
            DeliveryRules.minOrderAmount
        }
    }

    fun getItemSum(
        cartItem: CartItem,
        noGroup: Boolean = true,
        useOldCost: Boolean = false
    ): Double {
        // With noGroup false the line is priced as one unit, so a line of 3 is priced as 1.
        val countInCart = if (noGroup) cartItem.count else 1
        val sum = getItemSumForCount(cartItem, countInCart, useOldCost, true)
        return sum.cents()
    }

    fun getItemSumForCount(
        cartItem: CartItem,
        count: Int,
        useOldCost: Boolean = false,
        withModifiers: Boolean = true
    ): Double {
        // Free items and non-positive counts cost nothing and skip the price calculation.
        if (cartItem.isFreeItem) return 0.0

        if (count <= 0) return 0.0

        val modifiersMultiplier = cartItem.cartSettings.modifiersMultiplier

        return cartItem.chosenParameter.getCalculatedPriceFull(
            count,
            withModifiers,
            useOldCost,
            modifiersMultiplier
        )
    }

    fun getItemSumWithoutWithdraw(
        cartItem: CartItem,
        noGroup: Boolean = true,
        useOldCost: Boolean = false
    ): Double {
        val itemSum = getItemSum(cartItem, noGroup, useOldCost)
        val itemDiscount = (DiscountCalculator.getItemDiscount(cartItem)).round()
        val sum = itemSum - itemDiscount
        // The line's own discount can exceed its price; e.g. 300 less 350 gives 0, not -50.
        return (if (sum < 0) 0.0 else sum).cents()
    }

    fun getSumAfterBonus(cartManager: CartManager, sumAfterDiscount: Double): Double {
        val sum = getFilteredSum(cartManager, MinimumSumCheck)
        val basketDiscount = DiscountCalculator.getBasketDiscount(cartManager, MinimumSumPredicate)
        val basketSumAfterDiscount = basketDiscount.round()
        val bonusesSettings = SettingsPreferences.getBonusesSettings()
        // Only lines flagged for the minimum sum count; the given amount is subtracted unless
        // minimumSum is explicitly false, so missing settings still subtract it. E.g. 1000
        // flagged, 100 discount, 200 given: 700, or 900 when the flag is false.
        val bonus = if (bonusesSettings?.minimumSum == false) 0.0 else sumAfterDiscount
        return sum - basketSumAfterDiscount - bonus
    }

    fun getAccrualBonus(basket: CartManager, usedBonus: Double): Double {
        // An empty offer list passes all(), so accrual goes ahead; one offer with accrual disabled
        // makes the result 0.
        val hasGlobalAccrualBonus = basket.getAllOffers().all { it.accrualBonusesEnabled }
        if (!hasGlobalAccrualBonus) return 0.0

        val accrualBonus = getAccrualBonusSum(basket)
        if (!SettingsPreferences.isAccrualDecrease()) {
            return accrualBonus.round()
        }

        val bonusAfterIgnorableItems = getBonusAfterIgnorableItems(basket, accrualBonus, usedBonus)

        return bonusAfterIgnorableItems.round()
    }

    private fun getBonusAfterIgnorableItems(
        cartProvider: CartManager,
        accrualBonus: Double,
        usedBonus: Double
    ): Double {
        val basketSum = getBasketSum(cartProvider)
        val basketDiscountSum = DiscountCalculator.getBasketDiscount(cartProvider)
        val basketSumAfterDiscount = basketSum - basketDiscountSum
        if (basketSumAfterDiscount.isZero()) return 0.0

        // Accrual shrinks by the share paid with bonuses: 50 accrued, 1000 after discount, 200
        // used gives 50 × 800 / 1000 = 40; a zero basket returns 0 above instead of dividing.
        val oldBonus = accrualBonus * (basketSumAfterDiscount - usedBonus)
        return oldBonus / basketSumAfterDiscount
    }

    fun getSumForDelivery(cartManager: CartManager, sumAfterDiscount: Double): Double {
        val sum = getFilteredSum(cartManager, FreeDeliveryCheck)
        val basketDiscount = DiscountCalculator.getBasketDiscount(cartManager, FreeDeliveryPredicate)

        val sumAfterDiscounts = sum - basketDiscount
        val bonusesSettings = SettingsPreferences.getBonusesSettings()
        // Unlike the minimum-sum check, missing settings here mean nothing is subtracted; only an
        // explicit true deducts the given amount.
        if (bonusesSettings?.freeDelivery == true) {
            return sumAfterDiscounts - sumAfterDiscount
        }
        return sumAfterDiscounts
    }

    fun getMaxWithdrawBonus(basket: CartManager): Double {
        val clientBalance = UserPreferences.getClientBalance()
        // A zero balance short-circuits; otherwise the smaller of balance and limit wins, e.g.
        // balance 500 against limit 300 gives 300.
        if (clientBalance.isZero()) return 0.0
        val rounded = clientBalance.round()
        val roundedSumAfterWithDraw = getWithdrawLimit(basket)
        return min(rounded, roundedSumAfterWithDraw)
    }

    private fun getWithdrawLimit(cartManager: CartManager): Double {
        val sumWithDraw = getFilteredSum(cartManager, WithdrawBonusCheck)
        val basketDiscountSum = DiscountCalculator.getBasketDiscount(cartManager, WithdrawBonusPredicate)
        val sumAfterDiscount = sumWithDraw - basketDiscountSum

        val bonusesSettings = SettingsPreferences.getBonusesSettings()
        val ruleSet = bonusesSettings?.ruleSettings
        val percent = ruleSet?.withdraw?.items ?: 0
        // The percent caps withdrawal on flagged lines after their discount: 1000 at 30 gives 300;
        // without settings the percent is 0, so nothing can be withdrawn.
        val withdrawLimit = sumAfterDiscount * (percent / 100f)

        return withdrawLimit.round()
    }

    fun isMinimumSumReached(basket: CartManager): Boolean {
        // One offer that ignores the minimum sum makes the whole basket pass.
        val hasItemWithIgnoreMinimumSum = basket.getAllOffers().any { it.ignoreInMinimumSumEnabled }
        if (hasItemWithIgnoreMinimumSum) return true
        val discount = basket.discount
        return getSumAfterBonus(basket, discount) >= getMinimumDeliverySum(LocationPrefs.instance.isPickupSelected())
    }

    fun getFilteredSum(basket: CartManager, filter: ((CartItem) -> Boolean)?): Double {
        var sum = 0.0
        // A null filter keeps every line, giving the same result as getBasketSum.
        val freeOffers = basket.items.filter { filter == null || filter(it) }
        for (cartItem in freeOffers) {
            sum += getItemSum(cartItem)
        }
        return sum
    }

    fun getTotalToPay(
        basket: CartManager,
        badgeBonus: Double = 0.0,
        isDiscount: Boolean = true,
        isDelivery: Boolean = true
    ): Double {
        var sum = getBasketSum(basket)
        // With both flags off the raw sum is returned and badgeBonus is ignored.
        if (!isDiscount && !isDelivery) return sum

        if (isDiscount) {
            val discount = DiscountCalculator.getBasketDiscount(basket)
            sum -= discount
        }

        // badgeBonus is also the amount getDeliveryCost weighs in the free-delivery check.
        if (isDelivery && !LocationPrefs.instance.isPickupSelected()) {
            sum += getDeliveryCost(basket, badgeBonus)
        }
        // E.g. 1000 basket, 100 discount, 150 delivery, 50 badge: 1000 − 100 + 150 − 50 = 1000;
        // non-positive values are not subtracted.
        return if (badgeBonus > 0) sum - badgeBonus else sum
    }

    /** The sum the order form starts with: the basket with its discounts and delivery, less the bonuses withdrawn. */
    fun getOrderSum(basket: CartManager, usedBonus: Double): Double = getTotalToPay(basket, usedBonus).cents()

    fun getDeliveryCost(basket: CartManager, sumAfterDiscount: Double): Double {
        return if (isDeliveryFree(basket, sumAfterDiscount)) 0.0 else DeliveryRules.deliveryCost
    }

    fun getBasketSum(basket: CartManager): Double {
        var sum = 0.0
        for (cartItem in basket.items)
            sum += getItemSum(cartItem)
        return sum
    }

    fun isDeliveryFree(basket: CartManager, sumAfterDiscount: Double): Boolean {
        val sumEnough = getSumForDelivery(basket, sumAfterDiscount)
        return DeliveryRules.isFreeDelivery(sumEnough, basket)
    }

    private fun getAccrualBonusSum(cartProvider: CartManager): Double {
        val bonusesSettings = SettingsPreferences.getItemsBonusPercent()
        val generalAccrualBonus = (bonusesSettings ?: 0.0) / 100f
        val accrualItems = cartProvider.items.filter { it.bonuses?.accrual == true }
        var accrualBonus = 0.0
        for (item in accrualItems) {
            // A positive fixed bonus on the chosen parameter is paid per unit: 3 units at 10 gives
            // 30.
            val bonus = if (item.chosenParameter.bonuses > 0) {
                item.count * item.chosenParameter.bonuses
            } else {
                // Otherwise the general percent applies to the line after its own discount: 500 at
                // 5% gives 25.
                val sum = getItemSumWithoutWithdraw(item)
                if (item.cartSettings.discount) {
                    sum * generalAccrualBonus
                } else {
                    sum * generalAccrualBonus
                }
            }
            accrualBonus += bonus
        }
        return accrualBonus
    }

}
