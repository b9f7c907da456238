package app.listeners

import app.expandable.ExpandableLevel

interface ItemChangeListener {
    fun onItemInserted(index: Int, item: ExpandableLevel)
    fun onItemRemoved(index: Int, item: ExpandableLevel)
}
