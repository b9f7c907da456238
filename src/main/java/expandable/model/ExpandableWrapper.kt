/*
 * Wraps one item of a three-level expandable tree together with its level, bind state and
 * expansion flag. Each constructor sets exactly one of grandParent, parent or child and wraps the
 * nested lists recursively. A grandparent wrapper therefore owns parent wrappers, which own child
 * wrappers. matchesNewItem pairs old and new wrappers and carries a Food child's chosen parameter
 * across. visibleChildren flattens one level for display.
 */
package expandable.model

import app.prefs.SettingsPreferences
import com.foodsoul.data.dto.foods.Food

class ExpandableWrapper<C : ExpandableChild, P : ExpandableParent<C>, GP : ExpandableGrandParent<P, C>> {
    var grandParent: GP? = null
        private set
    var parent: P? = null
        private set
    var child: C? = null
        private set
    var level: ExpandableLevel
        private set
    var state: BindPayload = BindPayload.INSIDE
    var isExpanded = false
    var isCustom = false
        private set
    /**
     * Filled only for GRANDPARENT wrappers; each parent goes through the P constructor, so it
     * wraps its own children too.
     */
    private var parents: List<ExpandableWrapper<C, P, GP>>? = null
    private var children: List<ExpandableWrapper<C, P, GP>>? = null

    constructor(grandParent: GP) {
        this.state = BindPayload.INSIDE
        this.grandParent = grandParent
        level = ExpandableLevel.GRANDPARENT

        isCustom = grandParent.isCustom

        parents = grandParent.parentList?.map { ExpandableWrapper(it) }
        children = grandParent.childList?.map { ExpandableWrapper(it) }
    }


    constructor(parent: P) {
        this.state = BindPayload.INSIDE
        this.parent = parent
        level = ExpandableLevel.PARENT

        isCustom = parent.isCustom
        isExpanded = false

        children = parent.childList?.map { i -> ExpandableWrapper(i) }
    }

    /**
     * Child wrappers keep isCustom false and have no nested lists, so visibleChildren returns null
     * for them.
     */
    constructor(child: C) {
        this.state = BindPayload.INSIDE
        this.child = child
        level = ExpandableLevel.CHILD

        isExpanded = false
    }

    /**
     * True only when levels match and that level's uniqueParameter is equal. At CHILD level both
     * children are cast to Food. On a match with resetChosenParameter false, an old position of 2
     * is copied to the new item. With true, the old child is reset to 0 and the new one keeps its
     * own position.
     */
    fun matchesNewItem(newItem: ExpandableWrapper<C, P, GP>, resetChosenParameter: Boolean): Boolean =
            level == newItem.level && when (level) {
                ExpandableLevel.GRANDPARENT -> grandParent?.uniqueParameter == newItem.grandParent?.uniqueParameter
                ExpandableLevel.PARENT -> parent?.uniqueParameter == newItem.parent?.uniqueParameter
                ExpandableLevel.CHILD -> {
                    // A matching child either resets its chosen parameter or hands it over to the new item
                    if (child?.uniqueParameter == newItem.child?.uniqueParameter) {
                        if (resetChosenParameter) {
                            (child as Food).chosenParameterPosition = 0
                        } else {
                            (newItem.child as Food).chosenParameterPosition = (child as Food).chosenParameterPosition
                        }
                    }
                    child?.uniqueParameter == newItem.child?.uniqueParameter
                }
            }


    /**
     * isExpanded and isCustom are left out and state is included, so reassigning state changes
     * equality and the hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ExpandableWrapper<*, *, *>

        if (grandParent != other.grandParent) return false
        if (parent != other.parent) return false
        if (child != other.child) return false
        if (level != other.level) return false
        if (state != other.state) return false
        if (parents != other.parents) return false
        if (children != other.children) return false

        return true
    }

    /**
     * Returns the parameter of whichever item is set; the constructors always set one, so the 0
     * fallback is not reached through them.
     */
    fun getUniqueParameter(): Int =
            grandParent?.uniqueParameter
                    ?: parent?.uniqueParameter
                    ?: child?.uniqueParameter
                    ?: 0

    /**
     * Combines the same seven fields as equals, so equal wrappers hash alike.
     */
    override fun hashCode(): Int {
        var result = grandParent?.hashCode() ?: 0
        result = 31 * result + (parent?.hashCode() ?: 0)
        result = 31 * result + (child?.hashCode() ?: 0)
        result = 31 * result + level.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + (parents?.hashCode() ?: 0)
        result = 31 * result + (children?.hashCode() ?: 0)
        return result
    }

    /**
     * PARENT returns a fresh copy of its children. Take a grandparent with parents [A, B] and
     * children [x]: horizontal categories give [x, A, B], otherwise [A, B, x]. The setting is read
     * on every access.
     */
    val visibleChildren: List<ExpandableWrapper<C, P, GP>>? get() = when (level) {
        ExpandableLevel.PARENT -> children?.toMutableList()
        ExpandableLevel.GRANDPARENT -> {
            val children = ArrayList<ExpandableWrapper<C, P, GP>>()
            // Horizontal categories list the direct children before the parents
            if (SettingsPreferences.isHorizontalCategories()) {
                this.children?.let { children.addAll(it) }
                parents?.let { children.addAll(it) }
            } else {
                parents?.let { children.addAll(it) }
                this.children?.let { children.addAll(it) }
            }
            children
        }
        else -> null
    }


}
