/*
 * A toolbar item holding a single burger icon, inflated from its own layout in the init block,
 * with setColor tinting that icon.
 */
package app.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import kz.FoodSoul.AtyrauHutorok.R

import app.dialog.bindChildView

class BurgerToolbarItem @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseToolbarItem(context, attrs, defStyleAttr) {
    private val burgerIcon: ImageView by bindChildView(R.id.toolbarBurgerIcon)

    init {
        inflate(context, R.layout.toolbar_item_burger, this)
    }

    /**
     * The icon is the only child view here, so a color filter on it is the whole tint.
     */
    override fun setColor(color: Int) {
        burgerIcon.setColorFilter(color)
    }
}
