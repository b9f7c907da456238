package app.cart

import app.basket.CartManager
import app.dialog.NumberFormatUtils
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import com.foodsoul.data.dto.cart.CartItem
import kotlin.math.min

object BonusCalculator {

    fun getMinimumDeliverySum(isPickupSelected: Boolean): Double {
        val minSum = DeliveryThreshold.getThreshold()
        return if (isPickupSelected && minSum >= 0) {
            minSum
        } else {
            DeliveryRules.getMinOrderAmount()
        }
    }

    fun getItemSum(
        cartItem: CartItem,
        noGroup: Boolean = true,
        shouldRoundup: Boolean = false
    ): Double {
        val countInCart = if (noGroup) cartItem.count else 1
        val sum = getItemSumForCount(cartItem, countInCart, shouldRoundup, true)
        return NumberFormatUtils.roundToCents(sum)
    }

    fun getItemSumForCount(
        cartItem: CartItem,
        count: Int,
        modifiers: Boolean = false,
        isGlobal: Boolean = true
    ): Double {
        if (cartItem.isFreeItem) return 0.0

        if (count <= 0) return 0.0

        val modifiersMultiplier = cartItem.cartSettings.modifiersMultiplier

        return cartItem.chosenParameter.getCalculatedPriceFull(
            count,
            isGlobal,
            modifiers,
            modifiersMultiplier
        )
    }

    fun getItemSumWithoutWithdraw(
        cartItem: CartItem,
        noGroup: Boolean = true,
        shouldRoundup: Boolean = false
    ): Double {
        val itemSum = getItemSum(cartItem, noGroup, shouldRoundup)
        val itemDiscount = NumberFormatUtils.roundValueDefault(DiscountCalculator.getItemDiscount(cartItem))
        val sum = itemSum - itemDiscount
        return NumberFormatUtils.roundToCents(if (sum < 0) 0.0 else sum)
    }

    fun getSumAfterBonus(cartManager: CartManager, sumAfterDiscount: Double): Double {
        val sum = getFilteredSum(cartManager, MinimumSumCheck)
        val basketDiscount = DiscountCalculator.getBasketDiscount(cartManager, MinimumSumPredicate)
        val basketSumAfterDiscount = NumberFormatUtils.roundValueDefault(basketDiscount)
        val bonusesSettings = SettingsPreferences.getBonusesSettings()
        val bonus = if (bonusesSettings?.minimumSum == false) 0.0 else sumAfterDiscount
        return sum - basketSumAfterDiscount - bonus
    }

    fun getAccrualBonus(basket: CartManager, usedBonus: Double): Double {
        val hasGlobalAccrualBonus = basket.getAllOffers().all { it.accrualBonusesEnabled }
        if (!hasGlobalAccrualBonus) return 0.0

        val accrualBonus = getAccrualBonusSum(basket)
        if (!SettingsPreferences.isAccrualDecrease()) {
            return NumberFormatUtils.roundValue(accrualBonus)
        }

        val bonusAfterIgnorableItems = getBonusAfterIgnorableItems(basket, accrualBonus, usedBonus)

        return NumberFormatUtils.roundValue(bonusAfterIgnorableItems)
    }

    private fun getBonusAfterIgnorableItems(
        cartProvider: CartManager,
        accrualBonus: Double,
        usedBonus: Double
    ): Double {
        val basketSum = getBasketSum(cartProvider)
        val basketDiscountSum = DiscountCalculator.getBasketDiscount(cartProvider)
        val basketSumAfterDiscount = basketSum - basketDiscountSum
        if (NumberFormatUtils.isZero(basketSumAfterDiscount)) return 0.0

        val oldBonus = accrualBonus * (basketSumAfterDiscount - usedBonus)
        return oldBonus / basketSumAfterDiscount
    }

    fun getSumForDelivery(cartManager: CartManager, sumAfterDiscount: Double): Double {
        val sum = getFilteredSum(cartManager, FreeDeliveryCheck)
        val basketDiscount = DiscountCalculator.getBasketDiscount(cartManager, FreeDeliveryPredicate)

        val sumAfterDiscounts = sum - basketDiscount
        val bonusesSettings = SettingsPreferences.getBonusesSettings()
        if (bonusesSettings?.freeDelivery == true) {
            return sumAfterDiscounts - sumAfterDiscount
        }
        return sumAfterDiscounts
    }

    fun getMaxWithdrawBonus(basket: CartManager): Double {
        val clientBalance = UserPreferences.getClientBalance()
        if (NumberFormatUtils.isZero(clientBalance)) return 0.0
        val rounded = NumberFormatUtils.roundValue(clientBalance)
        val roundedSumAfterWithDraw = getWithdrawLimit(basket)
        return min(rounded, roundedSumAfterWithDraw)
    }

    private fun getWithdrawLimit(cartManager: CartManager): Double {
        val sumWithDraw = getFilteredSum(cartManager, WithdrawBonusCheck)
        val bonusPredicate = WithdrawBonusPredicate
        val basketDiscountSum = DiscountCalculator.getBasketDiscount(cartManager, bonusPredicate)
        val sumAfterDiscount = sumWithDraw - basketDiscountSum

        val bonusesSettings = SettingsPreferences.getBonusesSettings()
        val ruleSet = bonusesSettings?.ruleSettings
        val percent = ruleSet?.withdraw?.items ?: 0
        val withdrawLimit = sumAfterDiscount * (percent / 100f)

        return NumberFormatUtils.roundValue(withdrawLimit)
    }

    fun isMinimumSumReached(basket: CartManager): Boolean {
        val hasItemWithIgnoreMinimumSum = basket.getAllOffers().any { it.ignoreInMinimumSumEnabled }
        if (hasItemWithIgnoreMinimumSum) return true
        val discount = basket.getDiscount()
        return getSumAfterBonus(basket, discount) >= getMinimumDeliverySum(LocationPrefs.instance.isPickupSelected())
    }

    fun getFilteredSum(basket: CartManager, filter: ((CartItem) -> Boolean)?): Double {
        var sum = 0.0
        val freeOffers = basket.getItems().filter { filter == null || filter(it) }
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
        if (!isDiscount && !isDelivery) return sum

        if (isDiscount) {
            val discount = DiscountCalculator.getBasketDiscount(basket)
            sum -= discount
        }

        if (isDelivery && !LocationPrefs.instance.isPickupSelected()) {
            sum += getDeliveryCost(basket, badgeBonus)
        }
        return if (badgeBonus > 0) sum - badgeBonus else sum
    }

    fun getDeliveryCost(basket: CartManager, sumAfterDiscount: Double): Double {
        return if (isDeliveryFree(basket, sumAfterDiscount)) 0.0 else DeliveryRules.getDeliveryCost()
    }

    fun getBasketSum(basket: CartManager): Double {
        var sum = 0.0
        for (cartItem in basket.getItems())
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
        val accrualItems = cartProvider.getItems().filter { it.bonuses?.accrual == true }
        var accrualBonus = 0.0
        for (item in accrualItems) {
            val bonus = if (item.chosenParameter.bonuses > 0) {
                item.count * item.chosenParameter.bonuses
            } else {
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
