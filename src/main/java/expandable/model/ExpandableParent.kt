/*
 * Middle-level item with an optional child list and a custom flag.
 */
package expandable.model

interface ExpandableParent<C : ExpandableChild> {
    val uniqueParameter: Int
    val childList: List<C>?
    val isCustom: Boolean
}
