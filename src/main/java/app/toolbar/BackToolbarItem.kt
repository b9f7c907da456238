/*
 * A toolbar item made of a back arrow icon and a text label, inflated from its own layout into
 * this LinearLayout.
 */
package app.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import com.foodsoul.presentation.base.view.base.BaseTextView

import kz.FoodSoul.AtyrauHutorok.R

import app.dialog.bindChildView

class BackToolbarItem @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseToolbarItem(context, attrs, defStyleAttr) {
    /**
     * Both child views are looked up by id in the layout that the init block inflates.
     */
    private val backIcon: ImageView by bindChildView(R.id.toolbarBackIcon)
    private val backText: BaseTextView by bindChildView(R.id.toolbarBackText)

    init {
        inflate(context, R.layout.toolbar_item_back, this)
    }

    /**
     * The icon is tinted through a color filter and the label through its text color, so both show
     * the same color.
     */
    override fun setColor(color: Int) {
        backIcon.setColorFilter(color)
        backText.setTextColor(color)
    }
}
