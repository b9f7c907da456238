package app.base

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * A RecyclerView adapter over a list of items: subclasses make and fill the rows,
 * this class keeps the items, pages and row clicks.
 */
abstract class BaseListAdapter<T, VH : RecyclerView.ViewHolder>(
    items: List<T> = emptyList()
) : RecyclerView.Adapter<VH>() {

    /**
     * A mutable copy; the list passed in is never changed by the adapter.
     */
    val items: MutableList<T> = items.toMutableList()

    private var onItemClick: ((T?) -> Unit)? = null
    private var selectable = true
    private var loaded = false
    private var animateChanges = true

    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun onBindItemViewHolder(holder: VH, position: Int)

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        onCreateItemViewHolder(parent, viewType)

    final override fun onBindViewHolder(holder: VH, position: Int) {
        onBindItemViewHolder(holder, position)
        // The listener is attached at bind time, so a click listener set later applies only to
        // rows bound after it.
        if (selectable && onItemClick != null) {
            holder.itemView.setOnClickListener {
                // The position is read at click time because rows may have moved since the bind.
                // NO_POSITION gives null through getOrNull.
                val clicked = holder.bindingAdapterPosition
                onItemClick?.invoke(items.getOrNull(clicked))
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = animateChanges
    }

    override fun getItemCount(): Int = items.size

    fun getItem(position: Int): T = items[position]

    fun isEmpty(): Boolean = items.isEmpty()

    fun setItems(newItems: List<T>) {
        items.clear()
        items.addAll(newItems)
        // Every row is redrawn.
        notifyDataSetChanged()
    }

    // Puts a fresh copy of the list in place, redrawing only the rows that changed, came or went
    fun updateItems(newItems: List<T>) {
        val oldSize = items.size
        items.clear()
        items.addAll(newItems)
        val common = minOf(oldSize, newItems.size)
        for (i in 0 until common) {
            // Items have no identity here, so every row present in both lists is rebound. From 5
            // to 8 items: rows 0–4 change, 5–7 are inserted. From 8 to 5: rows 0–4 change, 5–7 are
            // removed.
            notifyItemChanged(i)
        }
        if (newItems.size > oldSize) notifyItemRangeInserted(oldSize, newItems.size - oldSize)
        if (newItems.size < oldSize) notifyItemRangeRemoved(newItems.size, oldSize - newItems.size)
    }

    @JvmName("setItemClickListener") // SpecialOffersAdapter has its own onItemClick property
    fun setOnItemClick(listener: (T?) -> Unit) {
        onItemClick = listener
    }

    // Rows that handle their own clicks turn the adapter's row click off
    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
    }

    // Whether a changed row cross-fades (the list must be attached after this is set)
    fun setAnimateChanges(animate: Boolean) {
        animateChanges = animate
    }

    fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    // How many items to ask the server for: a first page, then everything already shown
    fun pageSize(): Int = if (loaded) maxOf(items.size, PAGE_SIZE) else PAGE_SIZE

    companion object {
        const val PAGE_SIZE = 20
    }
}
