/*
 * Rebuilds cart items from past orders against the current branch data, and also offers modifier
 * validation and cart item rebuilding. For each order item, resolveFood calls findFood to clone
 * the first matching food. It then checks that the food is published, matches each ordered
 * modifier to a branch category the chosen parameter allows, validates the counts per group, and
 * writes the counts onto the clone's modifiers. Any rejection returns null and adds the item's
 * name and modifier names to the optional notFoundItems list, so toCartItems yields only
 * resolvable items.
 */
package app.cart2

import app.cart.ModifierRules
import app.dialog.isNullOrEmpty
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.FoodParameter
import com.foodsoul.data.dto.foods.Modifier
import com.foodsoul.data.dto.foods.SelectType
import com.foodsoul.data.dto.history.CartOrder
import com.foodsoul.data.dto.history.CartOrderItem
import com.foodsoul.data.ws.response.BranchDataResponse

/**
 * Maps order history items (CartOrderItem) to cart items (CartItem).
 */
object CartItemMapper {

    /**
     * A null list disables reporting. A null item name is recorded as an empty string, followed by
     * each modifier name.
     */
    private fun appendNames(
        item: CartOrderItem,
        notFoundItems: ArrayList<String>?,
    ) {
        notFoundItems?.let { list ->
            list.add(item.name ?: "")
            item.modifiers?.forEach { list.add(it.name) }
        }
    }

    /**
     * Scans branch foods and their parameters and stops at the first match. The match is cloned,
     * its chosen position is set to the matching parameter's index, and its count is set to the
     * ordered count.
     */
    private fun findFood(
        item: CartOrderItem,
        branchData: BranchDataResponse,
    ): Food? {
        var resultFood: Food? = null
        branchData.getItems()?.let { foods ->
            if (!foods.isNullOrEmpty()) {
                foods.forEach { food ->
                    if (resultFood == null) {
                        food.parameters?.forEachIndexed { index, parameter: FoodParameter ->
                            if (resultFood == null) {
                                val sameBodyId = parameter.parameterId == item.id
                                val bothHaveGuidVendorCode =
                                    !parameter.vendorCode.isNullOrEmpty() &&
                                        !item.vendorCode.isNullOrEmpty()
                                // A parameter id equal to the order item's id is enough on its
                                // own. Otherwise the vendor codes must be equal and both
                                // non-empty, so two empty codes never match.
                                val sameVendorCode =
                                    sameBodyId || (
                                        parameter.vendorCode == item.vendorCode &&
                                            bothHaveGuidVendorCode
                                        )

                                if (sameVendorCode) {
                                    resultFood = food.clone()
                                    // A clone with no category modifiers is filled from the branch
                                    // modifier list, which assigns groups to all of its
                                    // parameters.
                                    if (resultFood?.chosenParameter?.categoryModifiers.isNullOrEmpty()) {
                                        branchData.modifiers?.let {
                                            ModifierGrouper()
                                                .assignCategoryModifiers(resultFood, it)
                                        }
                                    }
                                    resultFood?.chosenParameterPosition = index
                                    resultFood?.chosenParameter?.itemCount = item.count
                                }
                            }
                        }
                    }
                }
            }
        }

        return resultFood
    }

    private fun toCartItem(
        item: CartOrderItem,
        notFoundItems: ArrayList<String>?,
        branchData: BranchDataResponse,
    ): CartItem? {
        val food = resolveFood(item, notFoundItems, branchData)
        return food?.let { CartItem(it, it.chosenParameter, item.count) }
    }

    /**
     * Returns a clone with modifier counts applied, or null with names appended to notFoundItems
     * when the food is missing, unpublished or its modifiers fail validation.
     */
    private fun resolveFood(
        item: CartOrderItem,
        notFoundItems: ArrayList<String>?,
        branchData: BranchDataResponse,
    ): Food? {
        val food = findFood(item, branchData)
        var actualFood = food?.clone()

        var isCorrectModifiers = true

        // Without ordered modifiers, the food is rejected only if its chosen parameter requires
        // modifiers. Otherwise it is accepted unchanged.
        actualFood
            ?.let { f ->
            if (!f.isPublished || (
                    item.modifiers.isNullOrEmpty() && f.chosenParameter.isRequiredModifiers
                )
            ) {
                appendNames(item, notFoundItems)
                return null
            }

            if (!item.modifiers.isNullOrEmpty()) {
                if (branchData.modifiers?.isEmpty() == true) {
                    appendNames(item, notFoundItems)
                    return null
                }
                val chosenModifiersPairs = mutableListOf<Pair<Modifier, Int>>()

                // Each ordered modifier must be found by id in a branch category whose id is among
                // the chosen parameter's group ids. The found modifier is cloned with the ordered
                // count and paired with its category id for the group checks below.
                item.modifiers?.forEach orderItemModifiers@{ orderItemModifiers ->
                    var obtainedModifier: Modifier? = null
                    branchData.modifiers?.forEach categoryModifiers@{ categoryModifiers ->
                        // Stop at the first category that supplied the modifier
                        if (obtainedModifier != null) {
                            // This leaves the current order modifier's lambda once a category has
                            // supplied it, so later categories are not scanned and the not-found
                            // check is skipped.
                            return@orderItemModifiers
                        }

                        categoryModifiers.modifiers?.forEach modifiersLoop@{ modifier ->
                            if (orderItemModifiers.id == modifier.id) {
                                if (f.chosenParameter.modifiersGroupsId?.contains(
                                        categoryModifiers.id,
                                    ) == true
                                ) {
                                    val clonedModifier = modifier.clone()
                                    clonedModifier.itemCount = orderItemModifiers.count
                                    obtainedModifier = clonedModifier
                                    chosenModifiersPairs
                                        .add(Pair(clonedModifier, categoryModifiers.id))
                                    return@categoryModifiers
                                }
                            }
                        }
                    }

                    if (obtainedModifier == null) {
                        appendNames(item, notFoundItems)
                        return null
                    }
                }

                // Every allowed group is checked against the summed counts of its chosen
                // modifiers. ALL_ONE forbids any modifier above 1 and a total above the category
                // size, ONE_ONE forbids a total above 1, and minimum, maximum and required are
                // enforced. After the first failure, the remaining groups are skipped.
                f.chosenParameter.modifiersGroupsId?.forEach { id ->
                    if (isCorrectModifiers) {
                        branchData.modifiers?.forEach categoryModifiers@{ categoryModifiers ->
                            if (categoryModifiers.id == id) {
                                val chosenModifiersCount = chosenModifiersPairs
                                    .filter { it.second == id }
                                    .sumOf { it.first.count }

                                val chosenMultiModifiersCount = chosenModifiersPairs
                                    .filter { it.second == id && it.first.count > 1 }

                                when {
                                    chosenMultiModifiersCount
                                        .isNotEmpty() &&
                                        categoryModifiers.selectType ==
                                        SelectType.ALL_ONE ->
                                        isCorrectModifiers = false
                                    chosenModifiersCount > 1 &&
                                        categoryModifiers.selectType ==
                                        SelectType.ONE_ONE ->
                                        isCorrectModifiers = false
                                    categoryModifiers.selectType ==
                                        SelectType.ALL_ONE &&
                                        chosenModifiersCount >
                                        (categoryModifiers.modifiers?.size ?: 0) ->
                                        isCorrectModifiers = false
                                    categoryModifiers.minimumCount > 0 &&
                                        chosenModifiersCount < categoryModifiers.minimumCount ->
                                        isCorrectModifiers = false
                                    // A maximum of 0 means no cap. With a maximum of 2 and a total
                                    // of 3, the value 2 lies in 1..<3, so the group fails.
                                    categoryModifiers.maximumCount in 1..<chosenModifiersCount ->
                                        isCorrectModifiers = false
                                    categoryModifiers.isRequired && chosenModifiersCount <= 0 ->
                                        isCorrectModifiers = false
                                    else -> return@categoryModifiers
                                }
                            }
                        }
                    }
                }

                if (!isCorrectModifiers) {
                    appendNames(item, notFoundItems)
                    return null
                }

                // Every modifier of each category is overwritten with the chosen count or 0, so
                // stale counts are cleared. A required category left entirely at 0 rejects the
                // item.
                f.chosenParameter.categoryModifiers.forEach { category ->
                    var isNonEmptyCategory = false
                    category.modifiers?.forEach { modifier ->
                        val count =
                            chosenModifiersPairs
                                .firstOrNull {
                                    it.first.id == modifier.id
                                }
                                ?.first
                                ?.count ?: 0
                        modifier.itemCount = count

                        if (count > 0) {
                            isNonEmptyCategory = true
                        }
                    }

                    if (category.isRequired && !isNonEmptyCategory) {
                        appendNames(item, notFoundItems)
                        return null
                    }
                }
            }
        } ?: run {
            // Reached only when no food was found, because the let block otherwise yields Unit.
            // This routes the item to the not-found list.
            isCorrectModifiers = false
        }

        if (!isCorrectModifiers) {
            appendNames(item, notFoundItems)
            actualFood = null
        }

        return actualFood
    }

    /**
     * Two items count as the same when their hashWithOfferId(false, false) values are equal.
     */
    fun isSameItem(
        cart: CartItem,
        actualCartItem: CartItem,
    ): Boolean = cart.hashWithOfferId(false, false) == actualCartItem.hashWithOfferId(false, false)

    /**
     * Returns the first branch food with a parameter whose id equals the item's parameterId,
     * uncloned, unlike findFood. A null item or null branch data gives null. The shouldPublished
     * flag is passed to getItems.
     */
    fun findFoodForItem(
        item: CartItem?,
        branchData: BranchDataResponse?,
        shouldPublished: Boolean,
    ): Food? {
        var result: Food? = null
        item?.apply {
            branchData?.getItems(shouldPublished)?.forEach { food ->
                if (result == null) {
                    food.parameters?.forEach objLoop@{ parameter ->
                        if (parameter.parameterId == parameterId) {
                            result = food
                            return@objLoop
                        }
                    }
                }
            }
        }

        return result
    }

    /**
     * Order items that cannot be resolved are dropped. Their names accumulate in notFoundItems
     * across all items.
     */
    fun toCartItems(
        cartOrder: CartOrder,
        notFoundItems: ArrayList<String>?,
        branchData: BranchDataResponse,
    ): List<CartItem> =
        cartOrder.items
            .mapNotNull {
                toCartItem(it, notFoundItems, branchData)
            }

    /**
     * True when no category is out of range. For each category, the selected counts of its
     * modifiers are summed by matching with sameWithModifier.
     */
    fun hasValidModifiers(
        parameter: FoodParameter,
        selectedModifiers: List<Modifier>?,
    ): Boolean =
        parameter.categoryModifiers.none { categoryModifier ->
            val totalSelected = categoryModifier.modifiers?.sumOf { modifier ->
                val selectedCount = selectedModifiers
                    ?.firstOrNull { it.sameWithModifier(modifier) }
                    ?.count ?: 0
                selectedCount
            } ?: 0

            val isInRange = when {
                // A category with both minimum and maximum at 0 always passes. An optional
                // category left at 0 passes even with a minimum, so minimum 2 rejects a total of 1
                // but not 0.
                categoryModifier.minimumCount != 0 || categoryModifier.maximumCount != 0 ->
                    when {
                        !categoryModifier.isRequired && totalSelected == 0 -> true
                        (categoryModifier.isRequired && totalSelected == 0) ||
                            ModifierRules.maximumCountOf(
                                categoryModifier,
                            ) < totalSelected ||
                            categoryModifier.minimumCount > totalSelected -> false
                        else -> true
                    }
                else -> true
            }

            !isInRange // Return true if invalid (out of range)
        }

    /**
     * Mutates foundFood. Its parameters get fresh branch category modifiers, then every cached
     * modifier count above 0 is copied onto the same category and modifier ids of the chosen
     * parameter. Ids that no longer exist are ignored.
     */
    fun rebuildItem(
        cart: CartItem,
        foundFood: Food,
        newCount: Int,
        branchData: BranchDataResponse,
    ): CartItem {
        // Update the food's modifiers from the branch data
        if (branchData.modifiers != null) {
            val modifierGrouper = ModifierGrouper()
            modifierGrouper.assignModifiersToParameters(
                foundFood,
                branchData.modifiers!!,
                modifierGrouper.toSparseArray(branchData.modifiers!!)
            )

            // Restore selected modifiers from cart item
            cart.chosenParameter.categoryModifiers.forEach { cachedCategory ->
                cachedCategory.modifiers?.forEach { cachedModifier ->
                    if (cachedModifier.count > 0) {
                        foundFood.chosenParameter.categoryModifiers
                            .firstOrNull { it.id == cachedCategory.id }
                            ?.modifiers
                            ?.firstOrNull { it.id == cachedModifier.id }
                            ?.itemCount = cachedModifier.count
                    }
                }
            }
        }
        
        // The new item keeps the old item's free flag, offer id and creation time but takes the
        // new count.
        return CartItem(foundFood, foundFood.chosenParameter, newCount).apply {
            isFreeItem = cart.isFreeItem
            this.offerId = cart.offerId
            this.timestampCreate = cart.timestampCreate
        }
    }
}
