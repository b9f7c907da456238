/*
 * Turns a category food into its name, returned as CharSequence.
 */
package app.cart

import com.foodsoul.data.dto.foods.CategoryFood

internal object CategoryFoodNameMapperOne : Function1<CategoryFood, CharSequence> {
    override fun invoke(item: CategoryFood): CharSequence {
        return item.name
    }
}
