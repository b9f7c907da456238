/*
 * Shows a three-level tree (grandparent, parent, child) as a flat RecyclerView list by wrapping
 * each item in an ExpandableWrapper and keeping the rows currently shown in nodes. Opening a row
 * inserts its visibleChildren right after it, and closing it removes them again. In the legacy
 * mode, header holders are ExpandableViewHolder instances whose clicks return through
 * toggleListener to updateExpanded or collapseType. In the other mode, every grandparent is opened
 * at load and headers use CategoryTitleHolder. Each change to nodes is followed by
 * ItemGroupMarker.markPositions and then a notify call.
 */
package expandable

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ItemChangeListener
import app.listeners.VisibilityListener
import app.prefs.SettingsPreferences
import category.CategoryTitleHolder
import com.foodsoul.data.dto.foods.Food
import expandable.model.BindPayload
import expandable.model.ExpandableChild
import expandable.model.ExpandableGrandParent
import expandable.model.ExpandableLevel
import expandable.model.ExpandableParent
import expandable.model.ExpandableWrapper
import list.grouping.ItemGroupMarker
import app.dialog.isNotEmpty
import app.dialog.isNullOrEmpty

abstract class ExpandableAdapter<C : ExpandableChild, P : ExpandableParent<C>, GP : ExpandableGrandParent<P, C>, PVH : ExpandableViewHolder, GPVH : ExpandableViewHolder> :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var recyclerView: RecyclerView? = null
    /**
     * Rows currently shown, in display order, so adapter positions index straight into this list.
     */
    private val nodes = mutableListOf<ExpandableWrapper<C, P, GP>>()
    private var stateListener: VisibilityListener? = null

    /**
     * Given to legacy header holders in onCreateViewHolder. A collapse click closes every open
     * node of the clicked level, not just the clicked row, because collapseType ignores the
     * position.
     */
    private val toggleListener = object : ItemChangeListener {
        override fun onItemInserted(position: Int, type: ExpandableLevel) {
            updateExpanded(position, type, true)
        }

        override fun onItemRemoved(position: Int, type: ExpandableLevel) {
            collapseType(type, true)
        }
    }

    private fun toNodes(
        data: List<GP>
    ): MutableList<ExpandableWrapper<C, P, GP>> {
        val result = data
            .map { item -> ExpandableWrapper(item) }
            .toMutableList()

        // Open rows survive a legacy reload: each open old node that has visible children is
        // matched to a new wrapper by getUniqueParameter, and that wrapper is marked open with its
        // own visibleChildren inserted after it.
        if (isLegacyLayout()) {
            nodes.forEach { node ->
                if (!node.isExpanded) return@forEach
                node.visibleChildren ?: return@forEach
                result.firstOrNull { it.getUniqueParameter() == node.getUniqueParameter() }
                    ?.also {
                        it.isExpanded = true
                        val position = result.indexOf(it) + 1
                        it.visibleChildren?.let { children -> result.addAll(position, children) }
                    }
            }
        }
        return result
    }

    private fun validateList(
        prev: List<ExpandableWrapper<C, P, GP>>,
        next: List<ExpandableWrapper<C, P, GP>>,
        resetChosenParameter: Boolean = false
    ) {
        // Old and new wrappers are paired by index, so matching only runs when both lists are
        // non-empty and the same length.
        if (prev.isNotEmpty() && next.isNotEmpty() && prev.size == next.size) {
            next.forEachIndexed { i, node -> node.matchesNewItem(prev[i], resetChosenParameter) }
        }
    }

    private fun refreshHolder(wrapper: ExpandableWrapper<C, P, GP>) {
        val position = nodes.indexOf(wrapper)
        if (position < 0) return
        // Only a holder currently laid out at that position is reset; other rows take the new
        // state when they are bound again.
        val holder = recyclerView?.findViewHolderForAdapterPosition(position)
        (holder as? ExpandableViewHolder)?.apply {
            isExpanded = false
            refreshView()
        }
    }

    private fun collapseWrappers(
        items: MutableList<ExpandableWrapper<C, P, GP>>,
        type: ExpandableLevel = ExpandableLevel.GRANDPARENT
    ) {
        val toRemove = mutableListOf<ExpandableWrapper<C, P, GP>>()
        // PARENT selects open parent rows, GRANDPARENT selects every open row including parents,
        // and CHILD selects nothing.
        items
            .filter { wrapper ->
                when (type) {
                    ExpandableLevel.PARENT -> wrapper.isExpanded && wrapper.level == type
                    ExpandableLevel.GRANDPARENT -> wrapper.isExpanded
                    else -> false
                }
            }
            .forEach { wrapper ->
                if (isLegacyLayout() || wrapper.level != ExpandableLevel.GRANDPARENT) {
                    wrapper.isExpanded = false
                    refreshHolder(wrapper)
                    toRemove.addAll(collectChildren(wrapper))
                }
            }
        // Flags were cleared above even if there is nothing to remove, but in that case the list
        // is neither changed nor notified.
        if (toRemove.isEmpty()) return
        nodes.removeAll(toRemove)
        ItemGroupMarker.markPositions(nodes)
        notifyDataSetChanged()
    }

    /**
     * Gathers two levels. Example: a grandparent showing [P1, P2], where P1 shows [C1], yields
     * [P1, P2, C1].
     */
    private fun collectChildren(wrapper: ExpandableWrapper<C, P, GP>): MutableList<ExpandableWrapper<C, P, GP>> {
        val result = mutableListOf<ExpandableWrapper<C, P, GP>>()
        val children = wrapper.visibleChildren ?: return result
        result.addAll(children)
        val grandChildren = mutableListOf<ExpandableWrapper<C, P, GP>>()
        children.filter { it.level == ExpandableLevel.PARENT }
            .forEach { parent ->
                parent.visibleChildren?.let { grandChildren.addAll(it) }
            }
        result.addAll(grandChildren)
        return result
    }

    private fun insertExpandedChildren() {
        if (isLegacyLayout()) return
        val topLevel = mutableListOf<ExpandableWrapper<C, P, GP>>()
        nodes.forEach {
            if (it.level == ExpandableLevel.GRANDPARENT) topLevel.add(it)
        }
        // Example: [G1, G2], where G1 holds [P1, P2] and P1 holds [C1], becomes [G1, P1, C1, P2,
        // G2] after the first pass. Each position comes from indexOf because earlier insertions
        // shift the later grandparents.
        for ((index, node) in topLevel.withIndex()) {
            if (index < 0 || index > nodes.size) break
            node.isExpanded = true
            val position = nodes.indexOf(node)
            val children = node.visibleChildren ?: continue
            nodes.addAll(position + 1, children)
            children.forEach { child ->
                child.isExpanded = true
                child.visibleChildren?.takeIf { it.isNotEmpty() }
                    ?.let { grandChildren -> nodes.addAll(nodes.indexOf(child) + 1, grandChildren) }
            }
            ItemGroupMarker.markPositions(nodes)
            notifyItemRangeInserted(position + 1, children.size)
            notifyItemChanged(position)
            notifyItemChanged(position + 1 + children.size)
        }
    }

    private fun replaceItems(next: List<ExpandableWrapper<C, P, GP>>) {
        nodes.clear()
        nodes.addAll(next)
        insertExpandedChildren()
        ItemGroupMarker.markPositions(nodes)
    }

    // view types by level: 100 grandparent, 101 parent, 102 child
    override fun getItemViewType(position: Int): Int {
        // Out-of-range positions get type 0, which onCreateViewHolder sends to createChildHolder
        // through its else branch.
        if (position !in 0 until nodes.size) return 0
        return when (nodes[position].level) {
            ExpandableLevel.GRANDPARENT -> 100
            ExpandableLevel.PARENT -> 101
            ExpandableLevel.CHILD -> 102
            else -> super.getItemViewType(position)
        }
    }

    fun hasExpanded(): Boolean {
        return nodes.any { it.isExpanded }
    }

    fun collapseGrandparents() {
        collapseWrappers(nodes)
    }

    fun getNodes(): List<ExpandableWrapper<C, P, GP>> = nodes

    fun setItems(
        items: List<GP>,
        preserveState: Boolean,
        chosenFood: Food?,
        chosenParamPosition: Int?
    ) {
        val computed = toNodes(items)
        // Both branches replace nodes and redraw everything. Without preserveState, the new
        // wrappers are matched against the old ones with resetChosenParameter set. With it, the
        // old wrappers are matched against the new ones and the chosen food is restored
        // afterwards.
        if (!preserveState) {
            validateList(nodes, computed, true)
            replaceItems(computed)
            notifyDataSetChanged()
        } else {
            validateList(computed, nodes)
            replaceItems(computed)
            notifyDataSetChanged()
            updateChosenParameter(chosenFood, chosenParamPosition)
        }
    }

    fun updateExpanded(position: Int, type: ExpandableLevel, withSmoothScroll: Boolean = false) {
        // Out-of-range positions and rows that are already open are ignored, so a repeated tap
        // cannot insert the children twice.
        if (position < 0 || position >= nodes.size) return
        val target = nodes[position]
        if (target.isExpanded) return
        // Closing other rows can remove rows above the target, so its index is looked up again.
        // Example: with G1 open in [G1, P1, P2, G2], tapping G2 at position 3 leaves [G1, G2], so
        // G2 is now at 1 and its children go in at 2.
        collapseWrappers(nodes, target.level)
        target.isExpanded = true
        val index = nodes.indexOf(target)
        val children = target.visibleChildren
        if (children != null) {
            nodes.addAll(index + 1, children)
            ItemGroupMarker.markPositions(nodes)
            // Only one level is inserted here. The header and the row just after the new block are
            // also re-bound, since their neighbours changed.
            notifyItemRangeInserted(index + 1, children.size)
            notifyItemChanged(index)
            notifyItemChanged(index + 1 + children.size)
        }
        // The listener hears about grandparent openings only when the call asks for smooth
        // scrolling, as the calls through toggleListener do.
        if (withSmoothScroll && type == ExpandableLevel.GRANDPARENT) stateListener?.onShow()
        if (withSmoothScroll) recyclerView?.smoothScrollToPosition(index)
    }

    private fun updateChosenParameter(food: Food?, chosenParamPosition: Int?) {
        val chosen = food ?: return
        // With no match the index is -1, so getOrNull yields null and no row is notified.
        var index = nodes.indexOfFirst { it.child?.uniqueParameter == chosen.uniqueParameter }
        nodes.getOrNull(index)?.child?.let { child ->
            if (child is Food) {
                // An explicit position wins; when it is null, the position carried by the passed
                // food is used.
                child.chosenParameterPosition = chosenParamPosition ?: chosen.chosenParameterPosition
            }
        }
        if (index >= 0) notifyItemChanged(index)
    }

    private fun collapseType(type: ExpandableLevel, notify: Boolean) {
        collapseWrappers(nodes, type)
        if (notify && type == ExpandableLevel.GRANDPARENT) stateListener?.onHide()
    }

    override fun getItemCount(): Int = nodes.size

    abstract fun createGrandParentHolder(parent: ViewGroup, viewType: Int): GPVH
    abstract fun createParentHolder(parent: ViewGroup, viewType: Int): PVH
    abstract fun createChildHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    abstract fun createPlaceholderHolder(parent: ViewGroup, viewType: Int): CategoryTitleHolder

    abstract fun bindGrandParentHolder(
        holder: GPVH,
        position: Int,
        item: GP?,
        payload: BindPayload
    )

    abstract fun bindParentHolder(
        holder: PVH,
        position: Int,
        item: P?,
        payload: BindPayload
    )

    abstract fun bindChildHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        item: C?,
        payload: BindPayload
    )

    abstract fun bindGrandParentView(
        holder: CategoryTitleHolder,
        position: Int,
        item: GP?,
        expanded: Boolean
    )

    abstract fun bindParentView(
        holder: CategoryTitleHolder,
        position: Int,
        item: P?,
        expanded: Boolean
    )

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position !in 0 until nodes.size) return
        val wrapper = nodes[position]
        when (wrapper.level) {
            ExpandableLevel.GRANDPARENT -> {
                if (isLegacyLayout()) {
                    (holder as? ExpandableViewHolder)?.apply {
                        isExpanded = wrapper.isExpanded
                        bindGrandParentHolder(
                            holder as GPVH,
                            position,
                            wrapper.grandParent,
                            wrapper.state
                        )
                    }
                } else {
                    (holder as? CategoryTitleHolder)?.apply {
                        val children = wrapper.visibleChildren
                        // A grandparent counts as open unless one of its children has visible
                        // children. In that case it also needs at least one direct child row that
                        // carries a child item.
                        val hasChild = children?.any { !it.visibleChildren.isNullOrEmpty() } == true
                        var hasExpandedChildren = true
                        if (hasChild) hasExpandedChildren = children?.any { it.child != null } ?: false
                        bindGrandParentView(this, position, wrapper.grandParent, hasExpandedChildren)
                    }
                }
            }

            ExpandableLevel.PARENT -> {
                if (isLegacyLayout()) {
                    (holder as? ExpandableViewHolder)?.apply {
                        isExpanded = wrapper.isExpanded
                        bindParentHolder(holder as PVH, position, wrapper.parent, wrapper.state)
                    }
                } else {
                    (holder as? CategoryTitleHolder)?.apply {
                        // In this mode parents are always shown open, matching
                        // insertExpandedChildren, which inserts every parent's children.
                        bindParentView(this, position, wrapper.parent, true)
                    }
                }
            }

            ExpandableLevel.CHILD -> {
                bindChildHolder(holder, position, wrapper.child, wrapper.state)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            100 -> {
                // Legacy headers get the shared toggleListener and their level, so their clicks
                // reach updateExpanded or collapseType with the right ExpandableLevel.
                if (isLegacyLayout()) createGrandParentHolder(parent, viewType).also {
                    it.toggleListener = toggleListener
                    it.nodeType = ExpandableLevel.GRANDPARENT
                } else {
                    createPlaceholderHolder(parent, viewType)
                }
            }

            101 -> {
                if (isLegacyLayout()) {
                    createParentHolder(parent, viewType).also {
                        it.toggleListener = toggleListener
                        it.nodeType = ExpandableLevel.PARENT
                    }
                } else {
                    createPlaceholderHolder(parent, viewType)
                }
            }

            102 -> createChildHolder(parent, viewType)
            else -> createChildHolder(parent, viewType)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    fun setExpandListener(listener: VisibilityListener?) {
        stateListener = listener
    }

    /**
     * Read from SettingsPreferences on every call, so each step follows whatever the setting holds
     * at that moment.
     */
    protected fun isLegacyLayout() = SettingsPreferences.isHorizontalCategories().not()

}
