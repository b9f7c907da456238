/*
 * Drives an expandable menu list with three levels: grandparent categories, parent subcategories
 * and food items, plus title placeholder rows. The base adapter holds the node list returned by
 * getNodes. This class supplies holder creation and binding for each level, and hands food rows to
 * FoodItemView together with the shared listener, favourites and cart. findCategoryAt and
 * findCategoryIndex map between node positions and categories in both directions.
 */
package app.menu.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.basket.CartManager
import category.BaseCategoryHolder
import category.CategoryItemHolder
import category.CategoryMainHolder
import category.CategoryTitleHolder
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import expandable.model.BindPayload
import expandable.ExpandableAdapter
import favorites.FavoriteManager
import kz.FoodSoul.AtyrauHutorok.R

class CategoryMenuAdapter(
    val listener: FoodItemView.Listener,
    val favoriteRepository: FavoriteManager,
    val basket: CartManager
) : ExpandableAdapter<Food, CategoryFood, CategoryFood, BaseCategoryHolder, BaseCategoryHolder>() {

    override fun createGrandParentHolder(parent: ViewGroup, viewType: Int): CategoryMainHolder {
        return CategoryMainHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_category_menu, parent, false))
    }

    override fun createParentHolder(parent: ViewGroup, viewType: Int): CategoryItemHolder {
        return CategoryItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_category_menu, parent, false))
    }

    // Returns the last category whose node index is not after the given position
    fun findCategoryAt(position: Int): CategoryFood? {
        // Each node becomes a pair of its category and its node index, taking the grandparent
        // before the parent. Nodes with neither, such as food nodes, are dropped by filterNotNull.
        val categoryPos = getNodes().mapIndexed { i, node ->
            val category = node.grandParent ?: node.parent
            category?.to(i)
        }.filterNotNull()
        if (categoryPos.isEmpty()) return null
        // With a single category, that category is returned for any position, even one before its
        // node.
        if (categoryPos.size == 1) return categoryPos.first().first
        var category: CategoryFood? = null
        // Example: with categories at node indices 0, 5 and 9 and position 7, the result is the
        // category at 5, because 7 passes 0 and 5 and the loop stops at 9. If the first category
        // starts after the position, null is returned.
        categoryPos.forEach {
            if (position >= it.second) {
                category = it.first
            }
            if (position < it.second) {
                return category
            }
        }
        return category
    }

    override fun createChildHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CategoryChildFoodHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_child, parent, false))
    }

    override fun createPlaceholderHolder(parent: ViewGroup, viewType: Int): CategoryTitleHolder {
        return CategoryTitleHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_category_empty, parent, false))
    }

    override fun bindChildHolder(holder: RecyclerView.ViewHolder, position: Int, food: Food?, positionType: BindPayload) {
        if (food != null) {
            (holder as CategoryChildFoodHolder).bind(food, position)
        }
    }

    override fun bindGrandParentHolder(holder: BaseCategoryHolder, position: Int, food: CategoryFood?, positionType: BindPayload) {
        if (food != null) {
            // The extra flag is true only for the last row of the adapter.
            holder.bind(food, positionType, position == itemCount - 1)
        }
    }

    override fun bindParentHolder(holder: BaseCategoryHolder, position: Int, food: CategoryFood?, positionType: BindPayload) {
        if (food != null) {
            holder.bind(food, positionType)
        }
    }

    override fun bindParentView(holder: CategoryTitleHolder, position: Int, food: CategoryFood?, selected: Boolean) {
        // The parent's title is prefixed with its grandparent's name, for example "Drinks /
        // Juices". The grandparent is the first node whose grandparent id equals the parent's
        // parentId. When no node matches, no title is bound.
        val grandParent = getNodes().firstOrNull {
            food != null && it.grandParent?.id == food.parentId
        }?.grandParent
        if (food != null && grandParent != null) {
            holder.bindTitle(grandParent.name + " / " + food.name, selected)
        }
    }

    override fun bindGrandParentView(holder: CategoryTitleHolder, position: Int, food: CategoryFood?, selected: Boolean) {
        if (food != null) {
            holder.bindTitle(food.name, selected)
        }
    }

    fun findCategoryIndex(id: Int): Int? {
        // Returns the first node index whose grandparent or parent has this id, checking the
        // grandparent first within each node. Returns null when no node matches.
        getNodes().forEachIndexed { i, node ->
            if (node.grandParent?.id == id) {
                return i
            }
            if (node.parent?.id == id) {
                return i
            }
        }
        return null
    }

    inner class CategoryChildFoodHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val foodView: FoodItemView = itemView as FoodItemView
        init {
            // The menu mode is set once per holder, because holders are reused and only the food
            // data changes on each bind.
            foodView.setMode(FoodItemView.Mode.MENU)
        }

        fun bind(item: Food, position: Int) {
            // Favourite state is read from the manager on every bind, so a recycled row shows the
            // current value.
            foodView.bind(item, listener, favoriteRepository.isFavorite(item.id), basket,
                position = position)
        }
    }
}
