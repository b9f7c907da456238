/*
 * Child item contract: a uniqueParameter that matchesNewItem compares.
 */
package expandable.model

interface ExpandableChild {
    val uniqueParameter: Int
}
