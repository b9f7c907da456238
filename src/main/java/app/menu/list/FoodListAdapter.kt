/*
 * Lists foods from a flat list handed to the base list adapter, inflating each row as a
 * FoodItemView. Each bind passes the food, the shared listener, its current favourite state and
 * the cart to the view. Unlike the category menu adapter, no display mode is set and no position
 * is passed.
 */
package app.menu.list

import app.base.BaseListAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.basket.CartManager
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import favorites.FavoriteManager
import kz.FoodSoul.AtyrauHutorok.R

class FoodListAdapter(
    val listener: FoodItemView.Listener,
    items: List<Food>,
    val favoriteRepository: FavoriteManager,
    val basket: CartManager
) : BaseListAdapter<Food, FoodListAdapter.FoodHolder>(items) {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): FoodHolder {
        return FoodHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_child, parent, false))
    }

    override fun onBindItemViewHolder(holder: FoodHolder, position: Int) {
        if (holder != null) {
            holder.bind(getItem(position))
        }
    }

    inner class FoodHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The cast holds only while the root of list_item_child is a FoodItemView; otherwise
         * holder creation throws.
         */
        private val foodView: FoodItemView = itemView as FoodItemView

        fun bind(item: Food) {
            foodView.bind(item, listener, favoriteRepository.isFavorite(item.id), basket)
        }
    }
}
