/*
 * Receives insertions and removals of ExpandableLevel items at list positions.
 */
package app.listeners

import expandable.model.ExpandableLevel

interface ItemChangeListener {
    fun onItemInserted(index: Int, item: ExpandableLevel)
    fun onItemRemoved(index: Int, item: ExpandableLevel)
}
