/*
 * Gathers foods from each category and its direct subcategories into one list, skipping duplicate
 * foods, for callers such as cart syncing.
 */
package app.cart2

import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food

object CategoryFoodFlattener {

    fun flattenFoods(categories: List<CategoryFood>?): List<Food> {
        val result = mutableListOf<Food>()
        
        categories?.forEach { category ->
            val subFoods = mutableListOf<Food>()
            category.foods?.let { subFoods.addAll(it) }
            category.subCategories?.forEach { subCategory ->
                subCategory.foods?.let { subFoods.addAll(it) }
            }

            result.addAll(subFoods)
        }
        
        // Duplicates are removed by the foods' equality in first-seen order, and a null category
        // list gives an empty list.
        return result.toSet().toMutableList()
    }
}
