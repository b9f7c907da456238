/*
 * Gives each wrapper a group-position state by comparing it with its neighbours, where a group is
 * a run of consecutive items with the same level and isCustom flag. States left from an earlier
 * call are overwritten, because every item meets one of the checks.
 */
package list.grouping

import expandable.model.ExpandableChild
import expandable.model.ExpandableGrandParent
import expandable.model.ExpandableParent
import expandable.model.ExpandableWrapper
import expandable.model.BindPayload.ALONE
import expandable.model.BindPayload.FIRST
import expandable.model.BindPayload.INSIDE
import expandable.model.BindPayload.LAST

/**
 * Marks position with groups - alone, first, inside and last.
 *
 */
object ItemGroupMarker {

    fun <C : ExpandableChild, P : ExpandableParent<C>, GP : ExpandableGrandParent<P, C>> markPositions(
        items: MutableList<ExpandableWrapper<C, P, GP>>
    ) {
        for ((index, item) in items.withIndex()) {
            val prevItem = items.getOrNull(index - 1)
            val nextItem = items.getOrNull(index + 1)
            // A change of level or isCustom flag from the previous item starts a new group.
            if (prevItem?.level != item.level || prevItem.isCustom != item.isCustom) {
                item.state = FIRST
            }
            // A group start whose next item differs is a one-item group.
            if ((nextItem?.level != item.level || item.isCustom != nextItem.isCustom) && item.state == FIRST) {
                item.state = ALONE
            }
            if (prevItem?.level == item.level && nextItem?.level == item.level && nextItem.isCustom == item.isCustom
                && prevItem.isCustom == item.isCustom
            ) {
                item.state = INSIDE
            }
            // This check runs last, so it overrides the earlier ones. For example, levels
            // 0,1,1,1,0 with equal isCustom become ALONE, FIRST, INSIDE, LAST, ALONE.
            if (prevItem?.level == item.level && prevItem.isCustom == item.isCustom
                && (nextItem?.level != item.level || item.isCustom != nextItem.isCustom)
            ) {
                item.state = LAST
            }
        }
    }

}
