/*
 * Orders CategoryFood items by their index field, lowest first, for use with sorting calls.
 */
package app.comparator

import com.foodsoul.data.dto.foods.CategoryFood

class CategoryFoodIndexComparator : Comparator<CategoryFood> {
    override fun compare(leftCategoryFood: CategoryFood, rightCategoryFood: CategoryFood): Int {
        val firstIndex = leftCategoryFood.index
        val secondIndex = rightCategoryFood.index
        // Example: indexes 3 and 5 give -1, so the item with index 3 sorts first.
        return when {
            firstIndex < secondIndex -> -1
            firstIndex == secondIndex -> 0
            else -> 1
        }
    }
}
