/*
 * Binds a top-level category header whose card has no shadow and a fixed negative margin of
 * spacing. It shows a top divider only for FIRST and ALONE rows and sets the bottom margin from
 * the row's position.
 */
package category

import android.view.View
import app.dialog.setVisibilityState
import com.foodsoul.data.dto.foods.CategoryFood
import layout.GroupPosition
import expandable.model.BindPayload

class CategoryMainHolder constructor(
    itemView: View
) : BaseCategoryHolder(itemView) {

    init {
        setShadowType(GroupPosition.NONE)
        container.setMargins(0, 0, -spacing, 0)
    }

    override fun bind(categoryFood: CategoryFood, diffPositionType: BindPayload, isLast: Boolean) {
        super.bind(categoryFood, diffPositionType, isLast)
        nameView.text = categoryFood.name
        topDivider.setVisibilityState(
            (diffPositionType == BindPayload.FIRST) || (diffPositionType == BindPayload.ALONE)
        )
        // Traced case by case, every LAST or ALONE row gets bottom spacing whatever customCategory
        // and isExpanded hold; for example, ALONE, collapsed and custom hits the first branch.
        // FIRST and INSIDE rows fall through to else and lose both top and bottom margins.
        when {
            (diffPositionType == BindPayload.ALONE) && (!isExpanded) && categoryFood.customCategory -> {
                container.updateMargins(bottom = spacing)
            }

            ((diffPositionType == BindPayload.LAST) || (diffPositionType == BindPayload.ALONE)) && ((!categoryFood.customCategory) || isExpanded) -> {
                container.updateMargins(bottom = spacing)
            }

            (diffPositionType == BindPayload.LAST) && (categoryFood.customCategory) -> {
                container.updateMargins(bottom = spacing)
            }

            else -> {
                container.updateMargins(top = 0, bottom = 0)
            }
        }
        if (categoryFood.customCategory) {
            isExpanded
        }
    }
}
