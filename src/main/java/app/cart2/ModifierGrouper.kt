/*
 * Attaches category modifier groups to food parameters. A list of category modifiers is indexed by
 * id into a SparseArray, and then each parameter's group ids are replaced with the matching
 * category objects. The single-food and multi-food entry points both build that index and delegate
 * to assignModifiersToParameters.
 */
package app.cart2

import android.util.SparseArray
import com.foodsoul.data.dto.foods.CategoryModifiers
import com.foodsoul.data.dto.foods.Food

class ModifierGrouper {

    /**
     * With duplicate category ids, the later entry replaces the earlier one.
     */
    fun toSparseArray(categoryModifiers: List<CategoryModifiers>): SparseArray<CategoryModifiers> {
        val categoriesModifiers = SparseArray<CategoryModifiers>()
        categoryModifiers.forEach {
            categoriesModifiers.put(it.id, it)
        }
        return categoriesModifiers
    }

    fun assignCategoryModifiers(
        food: Food?,
        categoryModifiers: List<CategoryModifiers>?,
    ) {
        food ?: return
        categoryModifiers ?: return

        val categoriesModifiers = toSparseArray(categoryModifiers)
        assignModifiersToParameters(food, categoryModifiers, categoriesModifiers)
    }

    /**
     * The list argument serves only as a null guard, and lookups use the SparseArray. Group ids
     * missing from the index are dropped. A parameter with null group ids keeps its existing
     * category modifiers.
     */
    fun assignModifiersToParameters(
        food: Food,
        categoryModifiers: List<CategoryModifiers>?,
        categoriesModifiers: SparseArray<CategoryModifiers>,
    ) {
        categoryModifiers ?: return
        food.parameters?.forEach { parameter ->
            parameter.modifiersGroupsId?.mapNotNull {
                categoriesModifiers[it]
            }?.let {
                parameter.categoryModifiers = it
            }
        }
    }

    fun assignModifiersToFoods(
        foods: List<Food>,
        categoryModifiers: List<CategoryModifiers>?,
    ) {
        categoryModifiers ?: return

        // The index is built once and then reused for every food.
        val categoriesModifiers = toSparseArray(categoryModifiers)
        foods.forEach { food ->
            assignModifiersToParameters(food, categoryModifiers, categoriesModifiers)
        }
    }
}
