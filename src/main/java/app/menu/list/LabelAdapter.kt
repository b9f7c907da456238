/*
 * Shows a row of food labels with at most one highlighted, tracking the selection by index with -1
 * for none. Labels come in through submitLabels. Taps go through selectLabel, which updates the
 * highlight before calling the optional callback. clearSelection removes the highlight without
 * calling the callback.
 */
package app.menu.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dialog.isLargeScreen
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.presentation.feature.menu.view.LabelItemView
import kz.FoodSoul.AtyrauHutorok.R

class LabelAdapter(
    private var onLabelSelected: ((Label?) -> Unit)? = null
) : RecyclerView.Adapter<LabelAdapter.LabelHolder>() {

    private var selectedPosition = -1
    private val mutableLabels = arrayListOf<Label>()
    /**
     * Exposes the same backing list under a read-only type, so callers see later submissions.
     */
    val labels: List<Label> get() = mutableLabels

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelHolder {
        // The compact layout is picked for each new holder when the screen is large.
        val layout =
            if (parent.context.isLargeScreen()) R.layout.list_item_label_mini else R.layout.list_item_label
        val labelView = LayoutInflater.from(parent.context)
            .inflate(layout, parent, false)
            .let { it as LabelItemView }
        if (onLabelSelected != null) {
            labelView.setLabelListener(::selectLabel)
        }
        return LabelHolder(labelView)
    }

    fun submitLabels(list: List<Label>?) {
        // A null list is ignored, and the current labels remain.
        if (list == null) return
        mutableLabels.clear()
        mutableLabels.addAll(list)
        notifyDataSetChanged()
    }

    private fun selectLabel(label: Label?) {
        // A label missing from the list maps to -1 through indexOf, which clears the highlight.
        setSelectedPosition(if (label == null) -1 else mutableLabels.indexOf(label))
        onLabelSelected?.invoke(label)
    }

    private fun setSelectedPosition(position: Int) {
        val oldPosition = selectedPosition
        selectedPosition = position
        // Rebinding both positions moves the highlight from the old row to the new one.
        notifyItemChanged(oldPosition)
        notifyItemChanged(selectedPosition)
    }

    override fun onBindViewHolder(holder: LabelHolder, position: Int) {
        holder.bind(mutableLabels[position], position == selectedPosition)
    }

    fun clearSelection() {
        // Unlike a tap, this does not invoke the selection callback.
        setSelectedPosition(-1)
    }

    override fun getItemCount(): Int {
        return mutableLabels.size
    }

    inner class LabelHolder(
        private var labelView: LabelItemView,
    ) : RecyclerView.ViewHolder(labelView) {

        fun bind(item: Label, selected: Boolean) {
            labelView.bind(item)
            labelView.isSelected = selected
        }
    }
}
