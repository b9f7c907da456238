/*
 * Builds a MenuFood from flat lists of foods and categories in the order set by createMenu. First,
 * system categories are added to or removed from the category list. Next, published foods are
 * grouped into SparseArray lists keyed by category id, and those lists are sorted and attached to
 * published categories. Last, the categories are folded into a sorted list of root categories that
 * carry their subcategories. The caller's category list and its CategoryFood objects are changed
 * in place, so a list passed twice keeps what the first call added or removed. System categories
 * are matched by name when they are added and by CategoryIds values when foods are grouped.
 */
package app.cart2

import app.dialog.deleteKeys
import app.dialog.isEmpty
import android.util.SparseArray
import app.comparator.CategoryFoodIndexComparator
import app.comparator.FoodIndexComparator
import app.cart.TranslatedStrings
import app.dialog.isNullOrEmpty
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.MenuFood
import kz.FoodSoul.AtyrauHutorok.R

class MenuBuilder {
    private val categoryComparator = CategoryFoodIndexComparator()
    private val foodComparator = FoodIndexComparator()

    /**
     * The recommended and popular categories are added unless a category with the same translated
     * name already exists, so the check is by name and not by id. Favorites follows ids. With ids
     * = [3, 7] it is added if missing. With ids null or empty, an existing category with that name
     * is removed. In the other two cases the list is left as it is.
     */
    private fun addSystemCategories(categories: MutableList<CategoryFood>, ids: List<Int>?) {
        // Категория «Рекомендуем»
        val recommendedName = TranslatedStrings.getString(R.string.menu_category_recommended)
        val hasRecommended = categories.any { it.name == recommendedName }
        if (!hasRecommended) {
            categories.add(
                CategoryFood(
                    id = CategoryIds.getRecommendedId(),
                    parentId = -3,
                    categorySort = 0,
                    name = recommendedName,
                    rusName = null,
                    degree = null,
                    published = true,
                    selected = true
                )
            )
        }

        // Категория «Популярное»
        val popularName = TranslatedStrings.getString(R.string.menu_category_popular)
        val hasPopular = categories.any { it.name == popularName }
        if (!hasPopular) {
            categories.add(
                CategoryFood(
                    id = CategoryIds.getPopularId(),
                    parentId = -2,
                    categorySort = 0,
                    name = popularName,
                    rusName = null,
                    degree = null,
                    published = true,
                    selected = true
                )
            )
        }

        // Категория «Избранное»
        val favoritesName = TranslatedStrings.getString(R.string.menu_category_favorites)
        val hasFavorites = categories.firstOrNull { it.name == favoritesName }
        val hasFavoritesIds = !ids.isNullOrEmpty()

        when {
            // Если категория не существует, а список любимых блюд не пустой, добавляем
            hasFavorites == null && hasFavoritesIds -> {
                categories.add(
                    CategoryFood(
                        id = CategoryIds.getFavoritesId(),
                        parentId = -1,
                        categorySort = 0,
                        name = favoritesName,
                        rusName = null,
                        degree = null,
                        published = true,
                        selected = true
                    )
                )
            }
            // Если категория существует, а список любимых блюд пустой, удаляем
            !hasFavoritesIds && hasFavorites != null -> {
                categories.remove(hasFavorites)
            }
        }
    }

    /**
     * Relies on attachFoods having run first, because every emptiness test here looks at
     * category.foods. Roots are collected before groupSubCategories runs, and groupSubCategories
     * removes foodless subcategories from this same list.
     */
    private fun buildMenu(categories: MutableList<CategoryFood>): MenuFood {
        // Коллекция для категорий первого уровня
        val rootCategories = collectRootCategories(categories)
        // Коллекция для категорий второго уровня
        val subCategories = groupSubCategories(categories)

        // Если категорий второго уровня нет, собираем меню только первого уровня
        if (subCategories.isEmpty()) {
            // With no subcategories, the whole list becomes the menu once foodless categories are
            // removed. Only emptiness is checked here, not published, and rootCategories is not
            // used in this branch.
            removeEmptyCategories(categories)
            sortCategories(categories)
            return MenuFood(categories)
        }

        // Наполняем категорий первого уровня категориями второго уровня
        val deletedKeys: MutableList<Int> = ArrayList()
        // Keys to drop are collected and deleted after the loop, because removing entries from the
        // SparseArray while walking it by index would shift later entries and skip one.
        for (i in 0 until rootCategories.size()) {
            val key = rootCategories.keyAt(i)
            val rootCategoryFood = rootCategories.valueAt(i)
            // SparseArray get returns null when no subcategory names this root as its parent, and
            // both removeEmptyCategories and sortCategories accept null.
            val subCategoryFoods = subCategories[rootCategoryFood.id]
            removeEmptyCategories(subCategoryFoods)
            // A root is kept if it has either non-empty subcategories or foods of its own. For
            // example, a root with no foods but one subcategory with foods stays, and its
            // subCategories is set to that one-item list.
            if (subCategoryFoods.isNullOrEmpty() && rootCategoryFood.foods.isNullOrEmpty()) {
                deletedKeys.add(key)
            } else {
                sortCategories(subCategoryFoods)
                rootCategoryFood.subCategories = subCategoryFoods
            }
        }
        rootCategories.deleteKeys(deletedKeys)

        val result: MutableList<CategoryFood> = ArrayList()
        // Only roots reach the result, and subcategories are reached through their root's
        // subCategories. SparseArray walks in ascending key order, so the final sort sets the
        // visible order.
        for (i in 0 until rootCategories.size()) {
            val category = rootCategories.valueAt(i)
            result.add(category)
        }

        sortCategories(result)
        return MenuFood(result)
    }

    /**
     * Unpublished foods are skipped entirely. A published food can land in up to four lists. For
     * example, a food with categoryId 5, recommend set, popularSort 3 and its id in ids goes into
     * the lists for 5, recommended, popular and favorites, with the same Food object in each.
     * Lists keep the input order, and sorting happens later in attachFoods.
     */
    private fun groupFoodsByCategory(foods: List<Food>, ids: List<Int>?): SparseArray<MutableList<Food>> {
        val foodsByCategory = SparseArray<MutableList<Food>>()

        for (food in foods) {
            if (!food.isPublished) continue

            // Добавляем блюдо в соответствующую категорию
            val categoryId = food.categoryId
            var categoryFoods = foodsByCategory.get(categoryId)
            if (categoryFoods == null) {
                categoryFoods = ArrayList()
            }
            categoryFoods.add(food)
            // The put after get stores the list whether it was just created or was already in the
            // map.
            foodsByCategory.put(categoryId, categoryFoods)

            // Добавляем блюдо в категорию "Рекомендуем"
            if (food.options?.recommend == true) {
                var recommendedFoods = foodsByCategory.get(CategoryIds.getRecommendedId())
                if (recommendedFoods == null) {
                    recommendedFoods = ArrayList()
                }
                recommendedFoods.add(food)
                foodsByCategory.put(CategoryIds.getRecommendedId(), recommendedFoods)
            }

            // Добавляем блюдо в категорию "Популярное"
            if (food.popularSort > 0) {
                var popularFoods = foodsByCategory.get(CategoryIds.getPopularId())
                if (popularFoods == null) {
                    popularFoods = ArrayList()
                }
                popularFoods.add(food)
                foodsByCategory.put(CategoryIds.getPopularId(), popularFoods)
            }

            // Добавляем блюдо в категорию "Избранное"
            if (ids != null && ids.contains(food.id)) {
                var favoritesFoods = foodsByCategory.get(CategoryIds.getFavoritesId())
                if (favoritesFoods == null) {
                    favoritesFoods = ArrayList()
                }
                favoritesFoods.add(food)
                foodsByCategory.put(CategoryIds.getFavoritesId(), favoritesFoods)
            }
        }

        return foodsByCategory
    }

    /**
     * Each category that has a parent is either removed from the input list, when it has no foods,
     * or added to the list for its parentId. Categories without a parent are left untouched. The
     * explicit iterator is what makes removal during the walk allowed.
     */
    private fun groupSubCategories(categories: MutableList<CategoryFood>): SparseArray<MutableList<CategoryFood>> {
        val subCategories: SparseArray<MutableList<CategoryFood>> = SparseArray()

        var category: CategoryFood
        // Добавляем категории второго уровня в соответствующие категории первого уровня
        val iterator: MutableIterator<CategoryFood> = categories.iterator()
        while (iterator.hasNext()) {
            category = iterator.next()
            if (category.isNotExistsParent) {
                continue
            }

            if (category.foods.isNullOrEmpty()) {
                iterator.remove()
            } else {
                var categories: MutableList<CategoryFood>? = subCategories[category.parentId]
                if (categories == null) {
                    categories = ArrayList()
                }
                categories.add(category)
                subCategories.put(category.parentId, categories)
            }
        }

        return subCategories
    }

    /**
     * Keyed by id, so if two published root categories share an id, only the later one stays.
     */
    private fun collectRootCategories(categories: List<CategoryFood>): SparseArray<CategoryFood> {
        val rootCategories: SparseArray<CategoryFood> = SparseArray()

        val rootFoods: MutableList<CategoryFood> = ArrayList()
        for (category in categories) {
            if (category.isNotExistsParent && category.published) {
                rootFoods.add(category)
            }
        }

        for (food in rootFoods) {
            rootCategories.put(food.id, food)
        }

        return rootCategories
    }

    /**
     * A null input does nothing. Any category whose foods are null or empty is removed in place.
     */
    private fun removeEmptyCategories(categories: MutableList<CategoryFood>?) {
        if (categories == null) return

        val it = categories.iterator()
        while (it.hasNext()) {
            val category = it.next()
            if (category.foods.isNullOrEmpty()) {
                it.remove()
            }
        }
    }

    /**
     * Unpublished categories, and categories with no grouped foods, keep whatever foods they
     * already had. The others get their list sorted in place and assigned, so the category shares
     * the same list object that foodsByCategory holds.
     */
    private fun attachFoods(categories: List<CategoryFood>, foodsByCategory: SparseArray<MutableList<Food>>) {
        for (category in categories) {
            if (!category.published) continue

            val categoryFoods = foodsByCategory[category.id]

            if (categoryFoods == null || categoryFoods.isEmpty()) continue

            sortFoods(categoryFoods)
            category.foods = categoryFoods
        }
    }

    /**
     * True only for the three CategoryIds values. A category with a system name but a different id
     * returns false.
     */
    fun isSystemCategory(id: Int): Boolean {
        return id == CategoryIds.getRecommendedId()
                || id == CategoryIds.getPopularId()
                || id == CategoryIds.getFavoritesId()
    }

    /**
     * Order matters here. System categories must exist before attachFoods can give them their
     * grouped foods, and foods must be attached before buildMenu drops empty categories.
     */
    fun createMenu(foods: List<Food>, categories: MutableList<CategoryFood>, ids: List<Int>?): MenuFood {
        addSystemCategories(categories, ids)
        val foodsByCategory = groupFoodsByCategory(foods, ids)
        attachFoods(categories, foodsByCategory)
        return buildMenu(categories)
    }

    private fun sortCategories(categories: MutableList<CategoryFood>?) {
        if (categories == null) return

        // Sorts in place, and a null list is ignored.
        categories.sortWith(categoryComparator)
    }

    private fun sortFoods(foods: MutableList<Food>) {
        foods.sortWith(foodComparator)
    }
}
