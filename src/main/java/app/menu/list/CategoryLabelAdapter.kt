/*
 * Shows a row of category labels and tracks at most one highlighted label by its index, with -1
 * meaning none. Categories arrive through submitCategories, and each holder binds one label. A tap
 * on a label view goes through selectLabel, which moves the highlight and then forwards the
 * category to the optional callback.
 */
package app.menu.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.foods.LightCategoryFood
import com.foodsoul.presentation.feature.menu.view.CategoryLabelItemView
import kz.FoodSoul.AtyrauHutorok.R

class CategoryLabelAdapter(
    private var onLabelSelected: ((LightCategoryFood?) -> Unit)? = null
) : RecyclerView.Adapter<CategoryLabelAdapter.CathegoryLabelHolder>() {

    /**
     * -1 means no label is highlighted. The same value is used when the tapped category is not
     * found in the list.
     */
    private var selectedPosition = -1
    private val categories = arrayListOf<LightCategoryFood>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CathegoryLabelHolder {
        val labelView = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_category_label_item, parent, false)
            .let { it as CategoryLabelItemView }
        // The tap listener is attached only when a callback was given, so in an adapter built
        // without one, taps never change the selection.
        if (onLabelSelected != null) {
            labelView.setLabelListener(::selectLabel)
        }
        return CathegoryLabelHolder(labelView)
    }

    fun submitCategories(list: List<LightCategoryFood>?) {
        // A null list is ignored, and the labels already shown stay in place.
        if (list == null) return
        categories.clear()
        categories.addAll(list)
        notifyDataSetChanged()
    }

    private fun selectLabel(food: LightCategoryFood?) {
        // indexOf compares by equality, so a category not present in the list yields -1 and clears
        // the highlight.
        setSelectedPosition(if (food == null) -1 else categories.indexOf(food))
        onLabelSelected?.invoke(food)
    }

    private fun setSelectedPosition(position: Int) {
        val oldPosition = selectedPosition
        selectedPosition = position
        // Both the old and the new row are rebound, so the previous highlight is removed and the
        // new one is drawn.
        notifyItemChanged(oldPosition)
        notifyItemChanged(selectedPosition)
    }

    override fun onBindViewHolder(holder: CathegoryLabelHolder, position: Int) {
        holder.bind(categories[position], position == selectedPosition, position)
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    inner class CathegoryLabelHolder(
        private var labelView: CategoryLabelItemView
    ) : RecyclerView.ViewHolder(labelView) {

        fun bind(item: LightCategoryFood, selected: Boolean, position: Int) {
            // The first label is rendered differently
            labelView.bind(item, position == 0)
            labelView.isSelected = selected
        }
    }
}
