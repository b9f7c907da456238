/*
 * Works out which special offers apply to the current basket, writes the resulting discounts onto
 * basket items and onto the branch's food parameters, and builds the texts shown for offers and
 * their errors. fetchOffers takes the cached branch offers and hands them to offerChecker under a
 * callback key stored in pendingCallbacks. applyOffers wraps fetchOffers so that
 * applyOffersToBasket and then applyOffersToFoods run before the caller's action. Basket discounts
 * rest on offerApplyCount and selectOfferItems/selectConditionalItems, which pick the qualifying
 * items and cap their counts through takeItemsUpTo. validateOffer returns the first failed
 * condition, and getErrorMessage and getOfferDescription turn offers into text. The companion
 * formats order lines and matches cached offers against fresh server offers.
 */
package app.cart

import app.dialog.decimalString
import app.dialog.costString
import app.dialog.cents
import app.dialog.showAttentionResource
import activity.BaseActivity
import android.content.Context
import app.dialog.removeKeysWithPrefix
import app.dialog.showBottomDialog
import app.offers.branch.BranchDataLoader
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import app.util.CalendarProvider
import app.util.CalendarUtils
import com.foodsoul.data.dto.DeliveryMethod
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.cart.CartSpecialOffer
import com.foodsoul.data.dto.cart.CartSpecialOfferType
import com.foodsoul.data.dto.history.HistoryDiscountType
import com.foodsoul.data.dto.history.HistorySpecialOffer
import com.foodsoul.data.dto.specialOffers.OperationMode
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.dto.specialOffers.SpecialOfferError
import com.foodsoul.data.dto.specialOffers.SpecialOfferType
import com.foodsoul.data.dto.specialOffers.SpecialOfferTypeParser
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.presentation.base.bottomDialog.BottomDialog
import kz.FoodSoul.AtyrauHutorok.R
import offers.cache.OfferCache
import app.basket.CartManager
import app.specialoffer.FreeItemsView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Validates special offers and applies them to the basket items and to the foods of the branch.
 */
class SpecialOfferManager(
        internal val context: Context,
        internal val basket: CartManager,
        private val offerChecker: SpecialOfferChecker
) {

    /**
     * Each key is built as "<caller key>_<method>_<time in ms>", so cancelCallbacks can drop every
     * entry of one caller by prefix; the stored action may be null.
     */
    internal val pendingCallbacks = mutableMapOf<String, ((List<SpecialOffer>) -> Unit)?>()

    /**
     * Sums the paid items that match the offer's categories and its items at the same time; a null
     * or empty list places no limit. Example: categories [3] and no items, with category 3 worth
     * 500 and category 4 worth 200, gives 500.
     */
    private fun sumOfferItems(offer: SpecialOffer): Double {
        val cats = offer.offerIds?.categories
        val items = offer.offerIds?.items
        return basket.items
                .filter { !it.isFreeItem }
                .filter { cats.isNullOrEmpty() || cats.any { id -> id == it.categoryId } }
                .filter { items.isNullOrEmpty() || items.any { id -> id == it.parameterId } }
                .sumByDouble { BonusCalculator.getItemSum(it, useOldCost = true) }
    }

    /**
     * Applies only to category-based offers (fromCategories() true); an offer that lists no
     * categories passes, otherwise at least one application must be possible.
     */
    private fun checkCategoriesInBasket(offer: SpecialOffer): Boolean {
        if (!offer.fromCategories()) {
            return true
        }
        if ((offer.offerIds?.categories?.size ?: 0) <= 0) {
            return true
        }
        return offerApplyCount(offer, basket.items) > 0
    }

    /**
     * Counterpart of checkCategoriesInBasket for item-based offers: it passes for category offers
     * and for offers that list no items.
     */
    private fun checkItemsInBasket(offer: SpecialOffer): Boolean {
        if (offer.fromCategories()) {
            return true
        }
        if ((offer.offerIds?.items?.size ?: 0) <= 0) {
            return true
        }
        return offerApplyCount(offer, basket.items) > 0
    }

    /**
     * Admits only plain percent offers (not next-item or minimum-price offers) that use
     * automaticOldCostForItems, are automatic or are promo offers whose code is in the basket, and
     * that have no condition items or categories, need at most one item, and are neither
     * one-item-from-conditions nor one-time. applyOffersToBasket passes checkConditions = false
     * only to set the flag; applyOffersToFoods passes true.
     */
    private fun canApplyAutomatically(offer: SpecialOffer, checkConditions: Boolean): Boolean {
        if (!offer.isPercentDiscountType || offer.isNextItemType || offer.isMinPriceItemType) {
            return false
        }
        if (!offer.automaticOldCostForItems) return false
        if (!offer.isAutomatic && !offer.isPromo) return false
        if (offer.isPromo && !basket.hasPromoCode(offer.promoCode)) {
            return false
        }

        // These read ids.condition, not offerIds; any entry in either condition list makes the
        // offer basket-dependent, so it is not applied automatically.
        if (offer.ids?.condition?.items?.size?.let { it > 0 } == true) return false
        if (offer.ids?.condition?.categories?.size?.let { it > 0 } == true) return false
        if (offer.countItemsForCondition > 1) return false
        if (offer.oneItemFromConditions) return false
        if (offer.useOnlyOneTime) return false

        if (!checkConditions) {
            return true
        }

        // The second argument skips the basket item and category checks, so only delivery,
        // authorization, bonus, date, day, time and sum rules count here.
        return validateOffer(offer, true) == null
    }

    /**
     * A null fromSum means 0 and a null toSum means no upper limit, and both ends are inclusive.
     * Example: fromSum 1000 with a basket sum of 999.99 is out of range.
     */
    private fun isSumInRange(offer: SpecialOffer): Boolean {
        val from = offer.fromSum ?: 0.0
        val to = offer.toSum ?: Double.MAX_VALUE

        // Only the items named by the offer are summed when both flags are set; otherwise every
        // basket item counts, free ones included, at old cost only if automaticOldCostForItems is
        // set.
        val sum = if (offer.fromToSumsItemsFromConditions && offer.isTypeSumForConditions) {
            sumOfferItems(offer)
        } else {
            basket.items.sumByDouble {
                BonusCalculator.getItemSum(it, useOldCost = offer.automaticOldCostForItems)
            }
        }

        return from <= sum && sum <= to
    }

    /**
     * Sorts by CartItemComparatorThree, adds clones until their counts reach upTo, and trims the
     * last clone so that the total is exactly upTo. Example: counts 2, 3, 4 with upTo 4 give
     * clones with counts 2 and 2, and the third item is skipped. upTo 0 gives an empty list.
     */
    private fun takeItemsUpTo(items: List<CartItem>, upTo: Int): List<CartItem> {
        if (items.isEmpty()) return listOf()

        var needItems = 0
        val buy = mutableListOf<CartItem>()

        items
            .sortedWith(CartItemComparatorThree())
            .forEach {
                // return@forEach only skips this element; once the quota is met, every remaining
                // item is passed over without being added.
                if (needItems >= upTo) return@forEach

                needItems += it.count

                val clone = it.clone()

                // needItems has already passed upTo by the overshoot, so subtracting it from the
                // clone's count leaves exactly what is still needed.
                if (needItems > upTo) {
                    clone.count -= (needItems - upTo)
                }

                buy.add(clone)
            }

        return buy
    }

    /**
     * @return 0 if not apply
     */
    private fun offerApplyCount(offer: SpecialOffer, items: List<CartItem>): Int {
        // For a free item with no positive multipleSum, the offer applies once. Otherwise it
        // applies once per full multipleSum of the total. Example: a total of 2500 with
        // multipleSum 1000 gives 2.
        if (offer.type == SpecialOfferType.FREE_ITEM_TO_CHOOSE) {
            val multipleSum = offer.multipleSum ?: 0f
            return if (multipleSum <= 0) {
                1
            } else {
                floor(BonusCalculator.getTotalToPay(basket, 0.0) / multipleSum).toInt()
            }
        }

        // Whole-order offers and minimum-cost-in-cart offers count as a single application
        // whatever the basket holds.
        if (offer.type in listOf(
                        SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER,
                        SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER,
                        SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART,
                        SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART
                )
        ) {
            return 1
        }

        // Free items never count toward conditions, and no qualifying item means zero
        // applications.
        val paidItems = items.filter { !it.isFreeItem }
        val selectedItems = selectOfferItems(offer, paidItems)

        if (selectedItems.isEmpty()) return 0

        val offerIds = offer.offerIds ?: return 0

        // conditions is the number of listed categories or items; it divides the count only when
        // oneItemFromConditions is set, because in that mode selectConditionalItems takes the same
        // amount from each condition.
        var conditions = 0
        if (offer.type in listOf(
                        SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES,
                        SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
                        SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
                        SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
                        SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES
                )
        ) {
            conditions = offerIds.categories?.size ?: 0
        }

        if (offer.type in listOf(
                        SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS,
                        SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS,
                        SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS,
                        SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
                        SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS
                )
        ) {
            conditions = offerIds.items?.size ?: 0
        }

        var multiplyCount = selectedItems.sumByDouble { it.count.toDouble() }

        if (!offer.oneItemFromConditions) {
            conditions = 0
        }

        // Example: two categories, with selectConditionalItems taking 2 units from each, give 4 /
        // 2 = 2 before the per-condition division.
        if (conditions > 0) {
            multiplyCount /= conditions
        }

        // Next-item offers already hold one unit per application, and minimum-price offers without
        // oneItemFromConditions hold the units to discount, so their count is used as is. Other
        // offers divide by countItemsForCondition; for example, 2 / 2 gives 1 application.
        val countItemsMoreOne = offer.isMinPriceItemType && !offer.oneItemFromConditions
        val multiply = if (offer.isNextItemType || countItemsMoreOne) {
            multiplyCount
        } else {
            val forEachCount = offer.countItemsForCondition
            multiplyCount / forEachCount
        }

        var applyCount = floor(multiply).toInt()

        // One-time offers never apply more than once, however many sets the basket holds.
        if (applyCount > 1) {
            if (offer.useOnlyOneTime) {
                applyCount = 1
            }
        }

        return applyCount
    }

    /**
     * Builds the "N items needed" sentence: a plain number when one item from each condition is
     * needed, and a plural form of the product count otherwise.
     */
    private fun getCountConditionText(offer: SpecialOffer): String {
        return if (offer.oneItemFromConditions) {
            String.format(
                    TranslatedStrings.getString(R.string.info_special_offer_one_from_condition),
                    offer.countItemsForCondition.toString()
            )
        } else {
            val countText = TranslatedStrings.getPluralString(R.string.plurals_product_count_zero,
                    offer.countItemsForCondition,
                    offer.countItemsForCondition)
            String.format(TranslatedStrings.getString(R.string.info_special_offer_not_one_from_condition), countText)
        }
    }

    /**
     * The picker's limit is the offer's maximum number of free items minus the free items of this
     * offer already in the basket. Example: a maximum of 2 with one already added leaves 1.
     */
    private fun showItemPicker(
            activity: BaseActivity,
            items: List<CartItem>,
            offer: SpecialOffer
    ) {
        // The listeners are created before the dialog exists, so they share this reference, which
        // is filled right after showBottomDialog returns.
        val dialogRef = AtomicReference<BottomDialog?>()
        val itemsView = FreeItemsView(activity)
        itemsView.setItems(items)
        itemsView.maxItems = getMaxFreeItems(offer) - basket.items
                .filter { it.offerId == offer.id && it.isFreeItem }
                .sumBy { it.count }
        itemsView.changeListener = UpdateDialogSelectionAction(itemsView, dialogRef, "SelectButton")
        val dialog = activity.showBottomDialog(itemsView, BottomDialogBuilder("SelectButton", itemsView, this))
        dialogRef.set(dialog)
        dialog.setOnDismissListener(DismissDialogAction(dialogRef, "SelectButton"))
        itemsView.clickListener = AddToCartCallback(dialogRef)
    }

    /**
     * Keeps only the basket's promo offers that still pass validation.
     */
    internal fun removeUnavailableBasketOffers() {
        // Runs the full validation, basket item and category checks included; the surviving list
        // replaces the basket's promo offers through updatePromoWork.
        basket.getPromoWorkOffers(false)
                .filter { validateOffer(it) == null }
                .let { basket.updatePromoWork(it) }
    }

    /**
     * Rebuilds every basket discount from scratch. Old offers are cleared first, so calling this
     * again does not stack discounts. basketItems holds the same item objects as basket.items, so
     * offers added to them land on the basket.
     */
    internal fun applyOffersToBasket(allOffers: List<SpecialOffer>) {
        // Clear previous applied offers in basket
        basket.items.forEach { it.clearItemOffers() }

        // Fetch items without free items
        val basketItems = basket.items
                .filter { !it.isFreeItem }

        // Skips offers that are not discounts, promo offers whose code is not in the basket, and
        // offers with no discount value.
        allOffers.forEach forEachOffer@ { offer ->
            if (!offer.isDiscount) return@forEachOffer

            if (offer.isPromo && !basket.hasPromoCode(offer.promoCode)) return@forEachOffer

            val discount = offer.discount ?: return@forEachOffer

            var discountAmount = discount

            val applyCount = offerApplyCount(offer, basketItems)
            val offerItems = selectOfferItems(offer, basketItems)

            // For a minimum-price offer with one item per condition, the selection spans all
            // conditions and is cut to applyCount units in comparator order.
            val buy = if (offer.isMinPriceItemType && offer.oneItemFromConditions) {
                takeItemsUpTo(offerItems, applyCount)
            } else offerItems

            if (applyCount <= 0 || buy.isNullOrEmpty()) return@forEachOffer

            val offerType = if (offer.isFixedDiscountType) CartSpecialOfferType.DISCOUNT_FIXED
            else CartSpecialOfferType.DISCOUNT_PERCENT

            // The cap only matters for fixed offers: when the fixed discount times the number of
            // applications exceeds the cost of the chosen items, each entry is discounted by its
            // full parameter cost.
            val totalCostItems = buy.sumByDouble { it.chosenParameter.cost * it.count }
            val useMaxDiscount = discountAmount * applyCount > totalCostItems

            // Example: a discount of 100 applied twice over chosen items with counts 1 and 3 gives
            // 200 / 4 = 50 per unit.
            if (offer.isFixedDiscountType) {
                // Fixed discount is spread over all selected items
                discountAmount = (discountAmount * applyCount) /
                        buy.sumBy { it.count }
            }

            // buy may hold clones, so the discount is attached to the first basket item whose
            // parameter matches; with no match, that entry is dropped.
            buy.forEach {
                val cartItem = basketItems
                        .find { item -> item.chosenParameter.sameWithParameter(it.chosenParameter) }
                        ?: return@forEach

                cartItem.addSpecialOffers(CartSpecialOffer(
                        offer.name ?: "",
                        it.count,
                        when {
                            useMaxDiscount && offer.isFixedDiscountType ->
                                it.chosenParameter.cost
                            else -> discountAmount
                        },
                        offerType,
                        canApplyAutomatically(offer, false),
                        offer.isNextItemType
                ))
            }
        }
    }

    /**
     * Marks the menu's food parameters with the automatic percent offers, so that discounts show
     * before anything is in the basket. Only cached offers that are not informing, not promo, and
     * pass canApplyAutomatically with conditions are used.
     */
    internal fun applyOffersToFoods() {
        val branchData = OfferCache.branchData
        val foods = branchData?.getItems()
        if (foods.isNullOrEmpty()) {
            return
        }

        val automaticDiscounts = OfferCache.branchData?.specialOffers
                ?.filter { it.operatingMode != OperationMode.INFORMING }
                ?.filter { !it.isPromo }
                ?.filter { canApplyAutomatically(it, true) }
                ?: listOf()

        // With no automatic offers, every parameter is cleared so that stale discounts do not stay
        // on the menu.
        if (automaticDiscounts.isEmpty()) {
            // No automatic offers: clear offers from all food parameters
            foods.forEach { food ->
                food.parameters?.forEach {
                    it.clearItemOffers()
                }
            }
            return
        }

        foods.forEach { food ->
            // Clear all offers from all parameters
            food.parameters?.forEach {
                it.clearItemOffers()
            }

            // Foods whose cartSettings.discount is false or null keep their cleared parameters.
            if (food.cartSettings?.discount != true) return@forEach

            // return@forEach inside this block refers to the innermost forEach, so it only skips
            // the current offer for the current parameter.
            food.parameters?.forEach { param ->
                automaticDiscounts.forEach { offer ->
                    val offerDiscount = offer.discount ?: return@forEach

                    // Always one unit and a percent type, since canApplyAutomatically admits only
                    // percent offers.
                    val cartOffer = CartSpecialOffer(
                            offer.name ?: "",
                            1,
                            offerDiscount,
                            CartSpecialOfferType.DISCOUNT_PERCENT,
                            offer.automaticOldCostForItems,
                            offer.isNextItemType
                    )

                    // Whole-order percent offers apply to every parameter of every
                    // discount-enabled food.
                    if (offer.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER) {
                        param.addSpecialOffers(cartOffer)
                        return@forEach
                    }

                    // Matching uses the action lists, not offerIds: the parameter id or the food's
                    // category must be listed.
                    val offerParams = offer.ids?.action?.items ?: listOf()
                    val offerCats = offer.ids?.action?.categories ?: listOf()

                    val matchesParam = offerParams.any { it == param.parameterId }
                    val matchesCat = offerCats.any { it == food.categoryId }

                    if (!matchesParam && !matchesCat) return@forEach
                    param.addSpecialOffers(cartOffer)
                }
            }
        }
    }

    /**
     * Return sorted filtered list
     */
    private fun filterItemsByParameter(
            items: List<CartItem>,
            withDiscount: Boolean,
            parameterId: Int
    ) = items
            .sortedWith(CartItemComparatorOne())
            .filter { if (withDiscount) (it.parameterId == parameterId && it.cartSettings.discount) else (it.parameterId == parameterId) }

    /**
     * Drops free items again, so either list may be passed. Whole-order offers take every
     * discount-enabled item, and minimum-cost-in-cart offers take one unit from the
     * discount-enabled items, the first in CartItemComparatorThree order. Other types go to
     * selectConditionalItems.
     */
    private fun selectOfferItems(
            offer: SpecialOffer,
            paidItems: List<CartItem>
    ): List<CartItem> {
        val basketItems = paidItems.filter { !it.isFreeItem }
        if (basketItems.isEmpty()) return listOf()

        return when (offer.type) {
            // Whole order
            SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER ->
                basketItems.filter { it.cartSettings.discount }
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART -> {
                val basketItemsWithDiscount = basketItems.filter { it.cartSettings.discount }
                takeItemsUpTo(basketItemsWithDiscount, 1)
            }

            else -> selectConditionalItems(offer, basketItems)
        }
    }

    /**
     * Returns the cart items, with counts trimmed, that an offer's conditions cover. withDiscount
     * is true for discount offers, so those only count items whose cartSettings allow discounts,
     * while free-item offers count every item. Modes that take the same amount from each condition
     * return early; modes that pool items end at the shared count logic below.
     */
    private fun selectConditionalItems(
            offer: SpecialOffer,
            basketItems: List<CartItem>
    ): List<CartItem> {
        val items = mutableListOf<CartItem>()
        var sum = 0

        // minSum starts at Int.MAX_VALUE so that min() can find the smallest count per condition;
        // it stays unused when pooling.
        var minSum = if (offer.oneItemFromConditions) {
            Int.MAX_VALUE
        } else {
            sum
        }
        val withDiscount = offer.isDiscount

        val ids = offer.offerIds ?: return listOf()

        when (offer.type) {
            // Conditions by categories
            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES -> {
                val categories = ids.categories
                if (categories.isNullOrEmpty()) return listOf()

                // Every listed category must be present: a missing or empty category ends with the
                // still-empty list. Example: category A with 5 units, B with 3, and
                // countItemsForCondition 2 give minSum 3, then 1 full set, so 2 units are taken
                // from each category.
                if (offer.oneItemFromConditions) {
                    // Map<CategoryId,List<Items>>
                    val itemsLeft = basketItems
                            .sortedWith(CartItemComparatorTwo())
                            .filter { if (withDiscount) it.cartSettings.discount else true }
                            .groupBy { it.categoryId }

                    // Smallest item count among the condition categories
                    categories.forEach { catId ->
                        val catItems = itemsLeft[catId]
                        if (catItems.isNullOrEmpty()) {
                            return items
                        }

                        val catItemsCount = catItems
                                .sumBy { if (!it.cartSettings.discount && withDiscount) 0 else it.count }
                        if (catItemsCount <= 0) return items

                        minSum = min(minSum, catItemsCount)
                    }

                    val forEach = floor(minSum.toDouble() / offer.countItemsForCondition)
                    val applyCount = (forEach * offer.countItemsForCondition).roundToInt()

                    // One-time percent offers apply to a single condition set
                    val maxApply = if (offer.isPercentDiscountType && offer.useOnlyOneTime &&
                            applyCount > offer.countItemsForCondition)
                        offer.countItemsForCondition
                    else applyCount

                    categories.forEach { catId ->
                        val catItems = itemsLeft[catId]
                        if (catItems.isNullOrEmpty()) {
                            return listOf()
                        }

                        items.addAll(takeItemsUpTo(catItems, maxApply))
                    }

                    return items
                } else {
                    // Without oneItemFromConditions, every item in any listed category is pooled,
                    // and the total count is judged below.
                    basketItems.forEach { basketItem ->
                        if (withDiscount && !basketItem.cartSettings.discount) return@forEach

                        // Check fit to categories
                        if (categories.any { it == basketItem.categoryId }) {
                            items.add(basketItem)
                            sum += basketItem.count
                        }
                    }
                }
            }
            // Conditions by items
            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS -> {
                val itemIds = ids.items
                if (itemIds.isNullOrEmpty()) return listOf()

                // Every listed parameter must be in the basket, or nothing is selected. Only
                // parameters whose count reaches countItemsForCondition enter varItems and minSum;
                // if none do, varItems stays empty and so does the result.
                if (offer.oneItemFromConditions) {
                    var varItems = mutableListOf<CartItem>()
                    // Smallest item count among the parameters that reach the condition
                    itemIds.forEach { paramId ->
                        val paramItems = filterItemsByParameter(basketItems, withDiscount, paramId)
                        if (paramItems.isEmpty()) return listOf()

                        val paramCount = paramItems.sumBy { it.count }
                        if (paramCount >= offer.countItemsForCondition) {
                            // Takes the parameter's full count; this list, in comparator order, is
                            // what the second pass trims to maxApply.
                            varItems.addAll(takeItemsUpTo(paramItems, paramCount))
                            minSum = min(minSum, paramCount)
                        }
                    }

                    if (minSum < 0) return listOf()

                    val forEach = floor(minSum.toDouble() / offer.countItemsForCondition)
                    val applyCount = (forEach * offer.countItemsForCondition).roundToInt()

                    // One-time percent offers apply to a single condition set
                    val maxApply = if (offer.isPercentDiscountType && offer.useOnlyOneTime &&
                            applyCount > offer.countItemsForCondition)
                        offer.countItemsForCondition
                    else applyCount

                    itemIds.forEach { paramId ->
                        val paramItems = filterItemsByParameter(varItems, withDiscount, paramId)
                        if (paramItems.isEmpty()) return@forEach

                        items.addAll(takeItemsUpTo(paramItems, maxApply))
                    }

                    return items
                } else {
                    // Pools every listed parameter's items; a parameter that is missing is simply
                    // skipped here.
                    itemIds.forEach { paramId ->
                        val paramItems = filterItemsByParameter(basketItems, withDiscount, paramId)
                        if (paramItems.isEmpty()) return@forEach

                        val paramSum = paramItems.sumBy { it.count }

                        items.addAll(paramItems)
                        sum += paramSum
                    }
                }
            }
            // Each item counts once per full condition
            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM,
            SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM -> {
                val itemsList = ids.items
                if (itemsList.isNullOrEmpty()) return listOf()

                itemsList.forEach { paramId ->
                    basketItems.forEach baskets@{ basketItem ->
                        if (basketItem.parameterId != paramId) return@baskets
                        if (withDiscount && !basketItem.cartSettings.discount) return@baskets

                        // Each item counts on its own: the number of discounted units is the
                        // number of full condition sets in that item's count. Example: a count of
                        // 5 with a condition of 2 gives 2 units, and a count of 1 gives none.
                        val applyCount = if (basketItem.count >= offer.countItemsForCondition)
                            floor(basketItem.count.toDouble() /
                                    offer.countItemsForCondition).toInt()
                        else return@baskets

                        items.add(basketItem.clone().apply { count = applyCount })
                    }
                }

                // One-time percent next-item offers discount a single unit in total.
                if (offer.useOnlyOneTime && offer.isPercentDiscountType) {
                    return takeItemsUpTo(items, 1)
                }

                return items
            }
            // Each item counts once per full condition
            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES -> {
                val categories = ids.categories
                if (categories.isNullOrEmpty()) return listOf()

                // Same as the next-item rule above, but items are matched by category instead of
                // parameter id.
                categories.forEach { catId ->
                    basketItems.forEach baskets@{ basketItem ->
                        if (basketItem.categoryId != catId) return@baskets
                        if (withDiscount && !basketItem.cartSettings.discount) return@baskets

                        val applyCount = if (basketItem.count >= offer.countItemsForCondition)
                            floor(basketItem.count.toDouble() /
                                    offer.countItemsForCondition).toInt()
                        else return@baskets

                        items.add(basketItem.clone().apply { count = applyCount })
                    }
                }

                if (offer.useOnlyOneTime && offer.isPercentDiscountType) {
                    return takeItemsUpTo(items, 1)
                }

                return items
            }
            else -> {}
        }

        // Pooled modes end here: sum is the pooled unit count, and applyCount becomes whole sets
        // times the set size. Example: sum 7 with a condition of 3 gives 2 sets, so 6 units, or
        // just 2 units for minimum-price offers, which discount one item per set.
        if (sum <= 0) return listOf()

        var applyCount =
                floor(sum.toDouble() / offer.countItemsForCondition).roundToInt()
        if (!offer.isMinPriceItemType) {
            applyCount *= offer.countItemsForCondition
        }

        if (applyCount <= 0) return listOf()

        // One-time offers are cut back: percent on-items offers to a single set of units, and
        // minimum-price offers to one unit.
        if (offer.useOnlyOneTime) {
            if (offer.isPercentDiscountType) {
                if (offer.isNextItemType) {
                    applyCount = 1
                }

                if (offer.isOnItemsType && applyCount > offer.countItemsForCondition) {
                    applyCount = offer.countItemsForCondition
                }
            }
            if (offer.isMinPriceItemType && applyCount > 0) {
                applyCount = 1
            }
        }

        if (items.isEmpty()) return listOf()
        return takeItemsUpTo(items, applyCount)
    }

    /**
     * Whether the free items already chosen for the offer reach the allowed count.
     */
    fun isFreeItemSatisfied(specialOffer: SpecialOffer): Boolean {
        // Offers that give no free item are always satisfied; if no free item is allowed (a
        // maximum of 0), the check passes too.
        if (!specialOffer.isFreeItemType) return true

        return basket.items
                .filter { item -> item.isFreeItem && item.offerId == specialOffer.id }
                .sumBy { item -> item.count } >= getMaxFreeItems(specialOffer)
    }

    /**
     * Checks conditions in a fixed order and returns the first failure, so only one error is
     * reported at a time; null means the offer is valid. The authorization state and time defaults
     * are read on each call, and an online error other than NONE wins over every local check.
     */
    fun validateOffer(
            specialOffer: SpecialOffer,
            ignoreGeneralConditions: Boolean = false,
            authorized: Boolean = UserPreferences.hasClientId(),
            calendar: Calendar = CalendarProvider.now()
    ): SpecialOfferError? {
        val totalBonus = basket.discount
        val isPickup = LocationPrefs.isPickupSelected()

        specialOffer.onlineOfferError?.let {
            if (it != SpecialOfferError.NONE) return it
        }

        if (specialOffer.isFreeItemType && specialOffer.ids?.action?.itemsCart.isNullOrEmpty()) {
            return SpecialOfferError.NO_ITEMS_FOR_FREE_ITEM
        }

        if (specialOffer.deliveryMethod == DeliveryMethod.PICKUP && !isPickup) {
            return SpecialOfferError.PICKUP
        }

        if (specialOffer.deliveryMethod == DeliveryMethod.COURIER && isPickup) {
            return SpecialOfferError.DELIVERY
        }

        if (specialOffer.authorizedUsersEnabled && !authorized) {
            return SpecialOfferError.AUTHORIZED
        }

        // basket.discount above zero means bonuses are used, which blocks offers that do not allow
        // them.
        if (!specialOffer.workWithPayBonusesEnabled && totalBonus > 0) {
            return SpecialOfferError.WORK_WITH_BONUSES
        }

        if (!isDateValid(specialOffer, calendar)) {
            return SpecialOfferError.DATE_WORK
        }

        if (!isDayValid(calendar, specialOffer)) {
            return SpecialOfferError.DAY_WORK
        }

        if (!isTimeValid(calendar, specialOffer)) {
            return SpecialOfferError.TIME_WORK
        }

        if (!isSumInRange(specialOffer)) {
            return SpecialOfferError.SUM
        }

        // Everything above depends on the order context; the basket item and category checks below
        // are skipped when ignoreGeneralConditions is set.
        if (ignoreGeneralConditions) return null

        if (!checkItemsInBasket(specialOffer)) {
            return SpecialOfferError.ITEMS_IN_BASKET
        }

        if (!checkCategoriesInBasket(specialOffer)) {
            return SpecialOfferError.CATEGORIES_IN_BASKET
        }

        return null
    }

    /**
     * With no candidate free items, only a notice is shown. A promo offer that has exactly one
     * candidate and gives one item is added straight to the basket when async is set; all other
     * cases open the picker.
     */
    fun chooseFreeItem(activity: BaseActivity, specialOffer: SpecialOffer, async: Boolean) {
        val ids = specialOffer.ids?.action?.itemsCart
        if (ids.isNullOrEmpty()) {
            activity.showAttentionResource(R.string.error_special_offer_promo_not_found,
                    builder = {}
            )
            return
        }

        if (ids.size == 1 && specialOffer.countItemsForAction == 1 && specialOffer.isPromo && async) {
            val item = ids[0].clone()
            basket.addItem(item)
            return
        }

        showItemPicker(activity, ids, specialOffer)
    }

    /**
     * Returns true for any free-item offer, even when chooseFreeItem only showed a notice.
     */
    fun applyFreeItemOffer(activity: BaseActivity, specialOffer: SpecialOffer, async: Boolean = true): Boolean {
        if (specialOffer.isFreeItemType) {
            chooseFreeItem(activity, specialOffer, async)
            return true
        }
        return false
    }

    /**
     * Fetches the offers, applies them to the basket and to the foods, then passes them to the action.
     */
    fun applyOffers(key: String, action: ((List<SpecialOffer>) -> Unit)?) {
        // The action is stored first and removed when the fetch completes; if cancelCallbacks(key)
        // drops it in between, the basket and foods are still updated, but remove returns null and
        // the action is not run.
        val cb = "${key}_applyOffers_${System.currentTimeMillis()}"
        pendingCallbacks[cb] = action
        fetchOffers(key) { allOffers ->
            applyOffersToBasket(allOffers)
            applyOffersToFoods()
            pendingCallbacks.remove(cb)?.invoke(allOffers)
        }
    }

    /**
     * Convenient method to only get offers
     */
    fun checkOffersOnline(key: String, action: ((List<SpecialOffer>) -> Unit)?) {
        // cb is passed as the key, so fetchOffers stores the action under
        // "<key>_checkOffersOnline_<time>_getSpecialOffers_<time>", which still starts with key
        // for cancelCallbacks.
        val cb = "${key}_checkOffersOnline_${System.currentTimeMillis()}"
        fetchOffers(cb, action)
    }

    /**
     * Stores the action under a timestamped key. BranchDataLoader receives the full cached list,
     * while offerChecker receives only offers that are not informing and not promo. Without cached
     * branch data, the checker still runs with an empty list.
     */
    fun fetchOffers(key: String, action: ((List<SpecialOffer>) -> Unit)?) {
        val cb = "${key}_getSpecialOffers_${System.currentTimeMillis()}"
        pendingCallbacks[cb] = action

        val branchData = OfferCache.branchData
        val promoOffers = (branchData?.specialOffers ?: listOf())
                .filter { it.operatingMode != OperationMode.INFORMING }
                .filter { !it.isPromo }
                .toMutableList()

        if (branchData != null) {
            BranchDataLoader.applyOffers(branchData,
                    branchData.specialOffers)
        }

        // The same cb key that was stored in pendingCallbacks is passed to OffersRefreshAction,
        // along with this manager and the filtered list.
        offerChecker.checkOffers(promoOffers, OffersRefreshAction(promoOffers, this, cb))
    }

    /**
     * Drops the pending callbacks registered under the key (the checker's running check goes on for the other screens).
     */
    fun cancelCallbacks(key: String) {
        // Matching is by prefix, so a key that begins another caller's key removes that caller's
        // entries too; for example, "cart" also removes "cart2_...".
        pendingCallbacks.removeKeysWithPrefix(key)
    }

    /**
     * Free items allowed = items per action (1 when unset) times the number of applications.
     * Example: 2 per action applied 3 times gives 6; offers that give no free item allow 0.
     */
    fun getMaxFreeItems(specialOffer: SpecialOffer): Int {
        if (!specialOffer.isFreeItemType) return 0

        return (specialOffer.countItemsForAction ?: 1) * offerApplyCount(specialOffer, basket.items)
    }

    /**
     * Maps each error to its text; NONE yields null, and the time message uses the offer's joined
     * time period, or an empty string.
     */
    fun getErrorMessage(specialOffer: SpecialOffer, error: SpecialOfferError): String? {
        return when (error) {
            SpecialOfferError.PROMO_COUNT -> TranslatedStrings.getString(R.string.error_special_offer_promo_expired)
            SpecialOfferError.FIRST_PURCHASE -> TranslatedStrings.getString(R.string.error_special_offer_first_purchase)
            SpecialOfferError.PROMO_REUSE -> TranslatedStrings.getString(R.string.error_special_offer_promo_reuse)
            SpecialOfferError.AUTHORIZED -> TranslatedStrings.getString(R.string.error_special_offer_authorized)
            SpecialOfferError.WORK_WITH_BONUSES -> TranslatedStrings.getString(R.string.error_special_offer_work_with_bonuses)
            SpecialOfferError.DATE_WORK -> getDateErrorText(specialOffer)
            SpecialOfferError.DAY_WORK -> getDayErrorText(specialOffer)
            SpecialOfferError.TIME_WORK -> String.format(TranslatedStrings.getString(R.string.error_special_offer_time),
                    specialOffer.timePeriod?.glued ?: "")
            SpecialOfferError.SUM -> getSumErrorText(specialOffer)
            SpecialOfferError.ITEMS_IN_BASKET -> getItemsErrorText(specialOffer)
            SpecialOfferError.CATEGORIES_IN_BASKET -> getCategoriesErrorText(specialOffer)
            SpecialOfferError.PICKUP -> TranslatedStrings.getString(R.string.error_special_offer_pickup)
            SpecialOfferError.DELIVERY -> TranslatedStrings.getString(R.string.error_special_offer_delivery)
            SpecialOfferError.NO_ITEMS_FOR_FREE_ITEM -> TranslatedStrings.getString(R.string.error_special_offer_promo_not_found)
            SpecialOfferError.BIRTHDAY -> TranslatedStrings.getString(R.string.error_special_offer_birthday)
            SpecialOfferError.NONE -> null
        }
    }

    /**
     * Lists the names of the condition categories in the chosen template and, when more than one
     * item is needed, appends the count sentence after ". ". With no category names, the generic
     * not-found text is used.
     */
    private fun getCategoriesErrorText(offer: SpecialOffer): String {
        val format = if (offer.oneItemFromConditions) {
            TranslatedStrings.getString(R.string.error_special_offer_categories_basket)
        } else {
            TranslatedStrings.getString(R.string.error_special_offer_categories_basket_one_item)
        }

        val categories = offer.offerIds?.categoriesFood
        if (categories.isNullOrEmpty()) {
            return TranslatedStrings.getString(R.string.error_special_offer_promo_not_found)
        }

        val infoList = mutableListOf<String>().let { list ->
            list.add(String.format(format, categories.joinToString {
                it.name ?: "" }))
            if (offer.countItemsForCondition > 1) {
                list.add(getCountConditionText(offer))
                list.joinToString(". ")
            } else list[0]
        }

        return infoList
    }

    /**
     * Same as getCategoriesErrorText, but lists the condition items by their parameter and food
     * description.
     */
    private fun getItemsErrorText(offer: SpecialOffer): String {
        val format = if (offer.oneItemFromConditions) {
            TranslatedStrings.getString(R.string.error_special_offer_items_basket)
        } else {
            TranslatedStrings.getString(R.string.error_special_offer_items_basket_have_one)
        }

        val items = offer.offerIds?.itemsCart
        if (items.isNullOrEmpty()) {
            return TranslatedStrings.getString(R.string.error_special_offer_promo_not_found)
        }

        val infoList = mutableListOf<String>().let { list ->
            list.add(String.format(format, items.joinToString {
                it.chosenParameter.descriptionWithFood }))
            if (offer.countItemsForCondition > 1) {
                list.add(getCountConditionText(offer))
                list.joinToString(". ")
            } else list[0]
        }

        return infoList
    }

    /**
     * Text appears only when a positive lower or upper bound exists. Example: fromSum 500 and no
     * toSum give just the "from" part. errorMessage chooses between the error and the
     * informational template.
     */
    private fun getSumErrorText(offer: SpecialOffer, errorMessage: Boolean = true): String? {
        var from = offer.fromSum
        var to = offer.toSum

        if ((from ?: 0.0) > 0 || (to ?: 0.0) > 0) {
            var sumInfo = if (from != null && (from ?: 0.0) > 0) {
                String.format(TranslatedStrings.getString(R.string.general_from), from.costString())
            } else ""

            if (to != null && (to ?: 0.0) > 0) {
                if (sumInfo.isNotEmpty()) sumInfo += " "
                sumInfo += String.format(TranslatedStrings.getString(R.string.general_to), to.costString())
            }

            return String.format(
                    if (errorMessage)
                        TranslatedStrings.getString(R.string.error_special_offer_sum) else
                        TranslatedStrings.getString(R.string.info_special_offer_sum),
                    sumInfo)
        }

        return null
    }

    /**
     * Day entries that are not numbers are dropped. Each remaining day is set on one calendar and
     * printed as a short weekday name in the device locale, joined with ", "; null when nothing is
     * left.
     */
    private fun getDayErrorText(offer: SpecialOffer, error: Boolean = true): String? {
        if (!offer.daysOfWeek?.days.isNullOrEmpty()) {
            val pattern = if (error) {
                TranslatedStrings.getString(R.string.error_special_offer_day)
            } else {
                TranslatedStrings.getString(R.string.info_special_offer_day)
            }

            val t = CalendarProvider.now()
            val dayFormat = SimpleDateFormat("EEE", Locale.getDefault())

            val days = offer.daysOfWeek?.days?.mapNotNull {
                it.toIntOrNull()?.let { day ->
                    CalendarUtils.setDayOfWeek(t, day)

                    // Display only short day (Sun)
                    dayFormat.format(t.time)
                }
            }?.filterNotNull()

            if (!days.isNullOrEmpty()) {
                return String.format(pattern, days.joinToString(", "))
            }
        }

        return null
    }

    /**
     * An offer that has not started yet gets a message naming its start date; a missing or past
     * start date falls back to the generic date error. The return inside let leaves the whole
     * method.
     */
    private fun getDateErrorText(offer: SpecialOffer): String {
        val today = CalendarProvider.now().time
        return offer.dateAvailable?.let { dateFrom ->
            if (dateFrom.time > today.time) {
                // Date from
                return String.format(TranslatedStrings.getString(R.string.error_special_offer_date_from),
                        DateFormatter.formatDateTime(dateFrom))
            }

            null
        } ?: TranslatedStrings.getString(R.string.error_special_offer_date)
    }

    /**
     * Builds the offer text from the type's message template, filled with the discount, the item
     * or category names and the set size. A list of conditions follows, then the required-count
     * sentence, and joinMessages adds the final periods. An offer with no type gives an empty
     * string.
     */
    fun getOfferDescription(specialOffer: SpecialOffer): String {
        var text = ""

        // A fixed discount is shown as money; any other offer is shown as a percent, "0%" when the
        // discount is null.
        val discount = when {
            specialOffer.isFixedDiscountType ->
                specialOffer.discount?.costString() ?: ""
            else -> "${specialOffer.discount?.decimalString() ?: 0}%"
        }

        val offerType = specialOffer.type ?: return text

        var foodsList = TranslatedStrings.getString(offerType.messageRes)
        val messages = mutableListOf<String>()

        val categoriesString = specialOffer.ids?.action?.categoriesFood?.joinToString {
             it.name ?: ""
        } ?: ""

        val categoriesConditionString = specialOffer.ids?.condition?.categoriesFood?.joinToString {
            it.name ?: ""
        } ?: ""

        val itemsString= specialOffer.ids?.action?.itemsCart?.joinToString {
            it.chosenParameter.descriptionWithFood } ?: ""

        val itemsConditionString = specialOffer.ids?.condition?.itemsCart?.joinToString {
            it.chosenParameter.descriptionWithFood } ?: ""

        foodsList = when (offerType) {
            SpecialOfferType.FREE_ITEM_TO_CHOOSE ->
                String.format(foodsList, itemsString)
            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS ->
                String.format(foodsList, itemsString, itemsConditionString)
            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES ->
                String.format(foodsList, itemsString, categoriesConditionString)
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES ->
                String.format(foodsList, discount, categoriesString)
            SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART ->
                String.format(foodsList, discount)
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS,
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS,
            SpecialOfferType.PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS ->
                String.format(foodsList, discount, itemsString)
            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM,
            SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM ->
                String.format(foodsList, discount, itemsString,
                        specialOffer.countItemsForCondition.toString())
            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES,
            SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES ->
                String.format(foodsList, discount, categoriesString,
                        specialOffer.countItemsForCondition.toString())
            SpecialOfferType.FREE_DELIVERY -> foodsList
        }

        messages.add(foodsList)
        val params = mutableListOf<String>()

        if (specialOffer.authorizedUsersEnabled) {
            params.add(TranslatedStrings.getString(R.string.info_special_offer_authorized))
        }

        if (!specialOffer.workWithPayBonusesEnabled) {
            params.add(TranslatedStrings.getString(R.string.info_special_offer_not_work_bonuses))
        }

        getDayErrorText(specialOffer, false)?.let {
            if (it.isNotEmpty()) {
                params.add(it)
            }
        }

        specialOffer.timePeriod?.glued?.let {
            if (it.isNotEmpty()) {
                params.add(String.format(TranslatedStrings.getString(R.string.info_special_offer_time), it))
            }
        }

        getSumErrorText(specialOffer, false)?.let {
            if (it.isNotEmpty()) {
                params.add(it)
            }
        }

        if (specialOffer.deliveryMethod == DeliveryMethod.PICKUP) {
            params.add(TranslatedStrings.getString(R.string.info_special_offer_pickup))
        }

        if (specialOffer.deliveryMethod == DeliveryMethod.COURIER) {
            params.add(TranslatedStrings.getString(R.string.info_special_offer_delivery))
        }

        // Prefixing only the first entry and joining with ";\n-" puts every condition on its own
        // dashed line, as in "\n-a;\n-b".
        if (params.isNotEmpty()) {
            params[0] = "\n-${params[0]}"
            messages.add("\n\n" + String.format(TranslatedStrings.getString(R.string.info_special_offer_conditions),
                    params.joinToString(";\n-")))
        }

        val conditionsCount = specialOffer.countItemsForCondition

        // The count sentence is added only when more than one item is needed, worded for
        // categories, for items, or for pooled items.
        if (conditionsCount > 1) {
            val countText = TranslatedStrings.getPluralString(R.string.plurals_product_count_zero,
                    conditionsCount,
                    conditionsCount)
            if (specialOffer.oneItemFromConditions) {
                if (specialOffer.fromCategories()) {
                    messages.add("\n" + String.format(
                            TranslatedStrings.getString(R.string.info_special_offer_one_from_condition_from_categories),
                            specialOffer.countItemsForCondition.toString()))
                } else {
                    messages.add("\n" + String.format(
                            TranslatedStrings.getString(R.string.info_special_offer_one_from_condition),
                            specialOffer.countItemsForCondition.toString()))
                }
            } else {
                messages.add("\n" + String.format(
                        TranslatedStrings.getString(R.string.info_special_offer_not_one_from_condition), countText))
            }
        }

        return joinMessages(messages)
    }

    private fun isDateValid(offer: SpecialOffer, myTime: Calendar): Boolean {
        return offer.isDateWork(myTime)
    }

    private fun isDayValid(myTime: Calendar, offer: SpecialOffer): Boolean {
        return offer.isDayWork(myTime)
    }

    private fun isTimeValid(myTime: Calendar, offer: SpecialOffer): Boolean {
        return offer.isTimeWork(myTime)
    }

    /**
     * Joins with spaces and adds a period to each non-empty message that lacks one. Example: ["A",
     * "B."] gives "A. B.".
     */
    private fun joinMessages(messages: List<String>): String {
        return messages.joinToString(" ") { message ->
            with (message) {
                when {
                    !isNullOrEmpty() && !endsWith(".")  ->
                        "$message."
                    else ->
                        message
                }
            }
        }
    }

    companion object {

        fun buildOfferLine(offer: CartSpecialOffer, pointsAmount: Int): String = formatOfferLine(
                offer.name,
                offer.discountAmount,
                offer.forCount,
                offer.type == CartSpecialOfferType.DISCOUNT_FIXED,
                pointsAmount)

        /**
         * Non-discount history offers give no line. A count that is not a number is read as null,
         * and formatOfferLine then treats it as 1.
         */
        fun buildHistoryOfferLine(offer: HistorySpecialOffer, pointsAmount: Int): String? {
            if (!SpecialOfferTypeParser.isDiscount(offer.type)) return null

            return formatOfferLine(
                    offer.name,
                    offer.discount?.amount,
                    offer.discount?.count?.toIntOrNull(),
                    offer.discount?.type == HistoryDiscountType.FIXED,
                    pointsAmount)
        }

        /**
         * Builds a "sale: name" line followed by the refund. A fixed refund is count times
         * discount, formatted as money, so 50 for 2 units shows 100. A percent refund shows the
         * discount followed by "%", or "0.0%" when the discount is null. The plural count is
         * appended only when pointsAmount exceeds that count.
         */
        private fun formatOfferLine(offerName: String?, discount: Double?, forCount: Int?,
                                    isFixed: Boolean, pointsAmount: Int): String {
            var actionStr = "${TranslatedStrings.getString(R.string.sale)}: ${offerName ?: ""}\n"

            val i = forCount ?: 1
            val countSuffix = TranslatedStrings.getPluralString(R.string.plurals_positions_zero, i, i)
            if (isFixed) {
                actionStr += "${TranslatedStrings.getString(R.string.order_action_part_refund)}: " +
                        (i * (discount ?: 0.0)).cents().costString()
            } else {
                actionStr += "${TranslatedStrings.getString(R.string.order_action_part_refund)}: ${discount?.decimalString() ?: 0.0}%"
            }

            if (pointsAmount > i) {
                actionStr += " ($countSuffix)"
            }

            return actionStr
        }

        /**
         * Returns the server offer with the same id only when none of the checked terms changed
         * for the worse. Reuse must not be removed, the promo code must stay the same, and
         * authorization or first-purchase must not be newly required. The offer must also have
         * started and not expired, and its delivery method, days, time, type and birthday flag
         * must stay the same. The accepted offer receives the cached offer's online parameters
         * before being returned.
         */
        fun findMatchingOffer(offer: SpecialOffer, serverOffers: List<SpecialOffer>): SpecialOffer? {
            serverOffers.find { it.id == offer.id }?.let { newOffer ->
                if (offer.reuse && !newOffer.reuse) {
                    return null
                }

                if (offer.promoCode != newOffer.promoCode) {
                    return null
                }

                if (!offer.authorizedUsersEnabled && newOffer.authorizedUsersEnabled && !UserPreferences.hasClientId()) {
                    return null
                }

                if (!offer.firstPurchaseEnabled && newOffer.firstPurchaseEnabled) {
                    return null
                }

                if (newOffer.dateAvailable?.let {
                    it.time > System.currentTimeMillis()
                } == true) {
                    return null
                }

                if (newOffer.dateExpiration?.let {
                    it.time < System.currentTimeMillis()
                } == true) {
                    return null
                }

                if (offer.deliveryMethod != newOffer.deliveryMethod) {
                    return null
                }

                if (offer.daysOfWeek != newOffer.daysOfWeek) {
                    return null
                }

                if (offer.timePeriod != newOffer.timePeriod) {
                    return null
                }

                if (offer.type != newOffer.type) {
                    return null
                }

                if (offer.useOnlyBirthday != newOffer.useOnlyBirthday) {
                    return null
                }

                newOffer.setOnlineParameters(offer)
                return newOffer
            }
            return null
        }

        /**
         * A null or empty cache reports no removal. A null server list is treated as empty, so
         * every cached offer then counts as removed.
         */
        fun hasRemovedOffers(branchData: BranchDataResponse): Boolean {
            val promoOffers = OfferCache.branchData?.specialOffers
            val newOffers = branchData.specialOffers

            var hasRemoved = false
            if (!promoOffers.isNullOrEmpty()) {
                // Every cached offer is matched, so each match gets its online parameters
                promoOffers.forEach {
                    if (findMatchingOffer(it, newOffers.orEmpty()) == null) {
                        hasRemoved = true
                    }
                }
            }

            return hasRemoved
        }

    }

}
