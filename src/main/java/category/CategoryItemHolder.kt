/*
 * Binds an entry row inside a category group and places it by its BindPayload position. The name,
 * the bottom divider, and the card's bottom margin and shadow shape all follow whether the row is
 * first, inside, last or alone.
 */
package category

import android.view.View
import app.dialog.setVisibilityState
import com.foodsoul.data.dto.foods.CategoryFood
import layout.GroupPosition
import expandable.model.BindPayload

class CategoryItemHolder constructor(
    view: View
) : BaseCategoryHolder(view) {

    private val itemRoot = view

    override fun bind(categoryFood: CategoryFood, diffPositionType: BindPayload, isLast: Boolean) {
        super.bind(categoryFood, diffPositionType, isLast)
        nameView.text = categoryFood.name
        itemRoot.tag = diffPositionType.toString()
        // The divider only separates rows, so it is hidden for LAST and ALONE.
        botDivider.setVisibilityState(
            !((diffPositionType == BindPayload.ALONE) || (diffPositionType == BindPayload.LAST))
        )
        // Rows that end a group (LAST, ALONE) get spacing below them, and the others sit flush.
        // Any other payload keeps the margins and shadow from the holder's previous binding.
        when (diffPositionType) {
            BindPayload.FIRST -> {
                container.updateMargins(bottom = 0)
                setShadowType(GroupPosition.FIRST)
            }

            BindPayload.LAST -> {
                container.updateMargins(bottom = spacing)
                setShadowType(GroupPosition.LAST)
            }

            BindPayload.INSIDE -> {
                container.updateMargins(bottom = 0)
                setShadowType(GroupPosition.INSIDE)
            }

            BindPayload.ALONE -> {
                container.updateMargins(bottom = spacing)
                setShadowType(GroupPosition.ALONE)
            }

            else -> Unit
        }
    }
}
