/*
 * Top-level item with optional parent and child lists and a custom flag.
 */
package expandable.model

interface ExpandableGrandParent<P, C : ExpandableChild> {
    val uniqueParameter: Int
    val parentList: List<P>?
    val childList: List<C>?
    val isCustom: Boolean
}
