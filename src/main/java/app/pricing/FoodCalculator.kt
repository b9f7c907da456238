/*
 * Computes an item's total price and nutrition. The chosen parameter's values are scaled by the
 * item count, and each applied modifier is added scaled by its own count. The cart setting
 * modifiersMultiplier decides whether modifier totals are also multiplied by the item count.
 */
package app.pricing

import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Macros

object FoodCalculator {
    fun calculatePrice(food: Food, appliedModifiers: List<CategoryModifiers>?): Double {
        val modifiersMultiplier = food.cartSettings?.modifiersMultiplier
        // Example: base 300 with modifierCount 2 and one modifier of count 1 at 50 gives 600 + 50
        // = 650, or 600 + 100 = 700 when modifiersMultiplier is true.
        val productPrice = food.chosenParameter.getCalculatedPrice(false) * food.modifierCount

        // Groups with null modifier lists add nothing, and a null list of groups gives 0.
        val parameterModifiers = appliedModifiers?.flatMap { it.modifiers ?: emptyList() }?.sumOf {
            it.count * it.getCalculatedPrice(food.chosenParameter)
        } ?: 0.0

        // A null setting counts as false.
        val multiplier = if (modifiersMultiplier == true) food.modifierCount else 1

        return productPrice + (parameterModifiers * multiplier)
    }

    fun calculateMacros(food: Food, appliedModifiers: List<CategoryModifiers>?): Macros {
        val modifiersMultiplier = food.cartSettings?.modifiersMultiplier
        val foodsCount = food.modifierCount
        // Missing nutrition values count as 0, both here and on modifiers, where they are skipped.
        var productCalories = (food.chosenParameter.calories?.toDouble() ?: 0.0) * foodsCount
        var productProteins = (food.chosenParameter.proteins?.toDouble() ?: 0.0) * foodsCount
        var productFats = (food.chosenParameter.fats?.toDouble() ?: 0.0) * foodsCount
        var productCarbohydrates = (food.chosenParameter.carbohydrates?.toDouble() ?: 0.0) * foodsCount

        val multiplier = if (modifiersMultiplier == true) foodsCount else 1

        appliedModifiers?.flatMap { it.modifiers ?: emptyList() }?.forEach {
            it.calories?.let { calories ->
                productCalories += it.count * calories.toDouble() * multiplier
            }
            it.proteins?.let { proteins ->
                productProteins += it.count * proteins.toDouble() * multiplier
            }
            it.fats?.let { fats ->
                productFats += it.count * fats.toDouble() * multiplier
            }
            it.carbohydrates?.let { carbohydrates ->
                productCarbohydrates += it.count * carbohydrates.toDouble() * multiplier
            }
        }

        // Totals are passed as decimal strings in the order proteins, fats, carbohydrates,
        // calories.
        return Macros().apply { setParams(productProteins.toString(), productFats.toString(), productCarbohydrates.toString(), productCalories.toString()) }
    }
}
