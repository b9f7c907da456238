/*
 * Removes cart items that no longer match any food in the given categories and updates the
 * matching foods from the remaining items. The categories are flattened into one food list and
 * every food's parameter count is cleared first. Each cart item is then offered to the foods in
 * order, and the first food that accepts it takes its chosen parameter and count. Items that no
 * food accepts are removed from the caller's list in place.
 */
package app.cart2

import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food

object CartFoodSync {

    private fun clearParameterCounts(foods: List<Food>) {
        for (food in foods) {
            food.clearParameterCount()
        }
    }

    /**
     * Returns true only when the food has a parameter with the item's parameter id and every
     * modifier the item holds with a nonzero count exists on that parameter. A match also changes
     * the food and may copy the food's cart settings onto the item. Throws if the food's
     * parameters are null.
     */
    private fun applyCartItem(food: Food, item: CartItem): Boolean {
        for (parameter in food.parameters!!) {
            if (parameter.parameterId != item.parameterId) continue

            val idx = food.parameters!!.indexOfFirst { it.parameterId == item.parameterId }
            if (idx == -1) continue

            food.chosenParameterPosition = idx

            val foodModifiers = food.chosenParameter.categoryModifiers
                .mapNotNull { it.modifiers }
                .flatten()

            val itemModifiers = item.chosenParameter.categoryModifiers
                .mapNotNull { it.modifiers }
                .flatten()

            for (itemModifier in itemModifiers) {
                if (itemModifier.count != 0 && foodModifiers.none { it.id == itemModifier.id }) {
                    return false
                }
            }

            // The count is copied only for foods without modifiers. A free item then overrides it
            // with 0, so a free item with count 3 leaves the food at 0.
            if (foodModifiers.isEmpty()) {
                food.parameterCount = item.count
            }

            if (item.isFreeItem) {
                food.parameterCount = 0
            }

            food.cartSettings?.let { item.cartSettings = it }
            return true
        }
        return false
    }

    private fun removeUnmatchedItems(foods: List<Food>, cartItems: MutableList<CartItem>) {
        clearParameterCounts(foods)

        val iterator = cartItems.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            var found = false

            for (food in foods) {
                found = applyCartItem(food, item)
                if (found) break
            }

            if (!found) {
                iterator.remove()
            }
        }
    }

    fun syncWithCategories(categories: List<CategoryFood>, cartItems: MutableList<CartItem>) {
        val foods = CategoryFoodFlattener.flattenFoods(categories)
        // With no foods at all, the cart is left untouched instead of being emptied.
        if (foods.isEmpty()) return

        removeUnmatchedItems(foods, cartItems)
    }
}
