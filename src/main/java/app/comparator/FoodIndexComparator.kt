/*
 * Orders Food items by index in ascending order: two items with equal index compare as 0, and a
 * larger left index gives 1.
 */
package app.comparator

import com.foodsoul.data.dto.foods.Food

class FoodIndexComparator : Comparator<Food> {
    override fun compare(leftFood: Food, rightFood: Food): Int {
        val firstIndex = leftFood.index
        val secondIndex = rightFood.index
        return when {
            firstIndex < secondIndex -> -1
            firstIndex == secondIndex -> 0
            else -> 1
        }
    }
}
