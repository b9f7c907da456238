/*
 * Base holder for expandable header rows. A click wired through setClickListener flips isExpanded,
 * redraws the row through refreshView, and then reports adapterPosition and nodeType to
 * toggleListener.
 */
package expandable

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ItemChangeListener
import expandable.model.ExpandableLevel

abstract class ExpandableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var isExpanded: Boolean = false

    var toggleListener: ItemChangeListener? = null

    /**
     * Defaults to CHILD, for which the adapter's collapse selects no rows.
     */
    var nodeType: ExpandableLevel = ExpandableLevel.CHILD

    abstract fun refreshView()

    protected fun setClickListener(view: View) {
        view.setOnClickListener {
            if (isExpanded) collapse() else expand()
        }
    }

    private fun collapse() {
        isExpanded = false
        refreshView()
        toggleListener?.onItemRemoved(adapterPosition, nodeType)
    }

    private fun expand() {
        isExpanded = true
        refreshView()
        toggleListener?.onItemInserted(adapterPosition, nodeType)
    }


}
