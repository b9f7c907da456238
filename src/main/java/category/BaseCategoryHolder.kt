/*
 * Base view holder for a collapsible category row. It looks up the row's child views once, then
 * recolours the text, arrow and card fill from the inherited isExpanded flag. bind records whether
 * the category is custom before recolouring, and refreshView repeats the recolouring without new
 * data. Subclasses set the name, dividers, margins and shadow through the protected views and
 * setShadowType.
 */
package category

import app.dialog.accentColor
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import app.dialog.getDimenPixelSize
import app.dialog.resolveThemeColor
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.presentation.base.view.ArrowView
import com.foodsoul.presentation.base.view.shadowRoundedView.ShadowRoundedView
import expandable.ExpandableViewHolder
import kz.FoodSoul.AtyrauHutorok.R
import layout.GroupPosition
import expandable.model.BindPayload

abstract class BaseCategoryHolder(
    view: View,
) : ExpandableViewHolder(view) {

    /**
     * Each lookup uses !!, so a layout missing any of these ids throws while the holder is being
     * built.
     */
    private val mainGroup: ShadowRoundedView =
        itemView.findViewById<ShadowRoundedView>(R.id.category_main_group)!!

    protected val topDivider: View = itemView.findViewById<View>(R.id.category_top_divider)!!

    protected val botDivider: View = itemView.findViewById<View>(R.id.category_bot_divider)!!

    private val group: View = itemView.findViewById<View>(R.id.category_group)!!

    protected val nameView: TextView = itemView.findViewById<TextView>(R.id.category_name)!!

    private val arrow: ArrowView = itemView.findViewById<ArrowView>(R.id.category_arrow)!!

    private var custom = false

    protected val spacing: Int = view.context.getDimenPixelSize(R.dimen.spacing_big)
    /**
     * These two colours are resolved once per holder, while accentColor and colorMainText are read
     * again on every appearance update.
     */
    private val selectedTextColor = view.context.resolveThemeColor(R.attr.colorButtonText)
    private val backgroundColor = view.context.resolveThemeColor(R.attr.colorBackground)

    protected val container: ShadowRoundedView
        get() = mainGroup

    init {
        // Only the group view, not the whole item, is handed to the inherited click setup.
        setClickListener(group)
    }

    @CallSuper
    open fun bind(categoryFood: CategoryFood, diffPositionType: BindPayload, isLast: Boolean = false) {
        // This must be stored before updateAppearance, because resolveTextColor reads it;
        // otherwise a recycled holder would keep the previous category's colour.
        custom = categoryFood.isCustom
        updateAppearance()
        mainGroup.setSelected(isExpanded)
    }

    private fun updateAppearance() {
        // Expanded rows use the button-text colour on an accent fill. Collapsed rows use the
        // background fill, with accent text for custom categories and main text otherwise.
        nameView.setTextColor(if (isExpanded) selectedTextColor else resolveTextColor())
        // MULTIPLY tints the arrow drawable with the same colour as the name.
        arrow.setColorFilter(
            PorterDuffColorFilter(
                if (isExpanded) selectedTextColor else resolveTextColor(), PorterDuff.Mode.MULTIPLY
            )
        )
        arrow.setRotationArrow(isExpanded)
        val backgroundRes = if (isExpanded) itemView.context.accentColor else backgroundColor
        mainGroup.setFillColor(backgroundRes)
    }

    private fun resolveTextColor(): Int {
        return if (custom) itemView.context.accentColor else itemView.context.resolveThemeColor(
            R.attr.colorMainText
        )
    }

    override fun refreshView() {
        updateAppearance()
    }

    protected fun setShadowType(shadowType: GroupPosition) {
        mainGroup.applyShadowType(shadowType)
    }
}
