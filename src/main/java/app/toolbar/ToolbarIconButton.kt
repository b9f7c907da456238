/*
 * Keeps a toolbar button's icon, word, visibility and click action apart from any view, and
 * applies them to an image view when bindView is called. Changes made before binding are only
 * stored, and changes after binding also update the bound view. Binding null detaches the view, so
 * later changes are just stored.
 */
package app.toolbar

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.TooltipCompat
import app.cart.TranslatedStrings

import com.foodsoul.presentation.base.view.base.BaseImageView

import app.dialog.setVisibilityState

class ToolbarIconButton {
    private var imageView: BaseImageView? = null

    @DrawableRes
    private var iconRes: Int = 0

    private var visible: Boolean = true

    // The button's word (its content description and tooltip), as it shows by its icon alone
    @StringRes
    var wordRes: Int = 0

    var onClick: (() -> Unit)? = null
        set(value) {
            field = value
            if (value == null)
                imageView?.setOnClickListener(null)
            else
                imageView?.setOnClickListener { onClick?.invoke() }
        }

    fun setIcon(@DrawableRes iconRes: Int) {
        this.iconRes = iconRes
        imageView?.setImageResource(iconRes)
    }

    fun bindView(view: BaseImageView?) {
        imageView = view
        view?.setImageResource(iconRes)
        // A wordRes of 0 means no word, and it is read only here, so set it before binding.
        if (wordRes != 0 && view != null) {
            view.contentDescription = TranslatedStrings.getString(wordRes)
            TooltipCompat.setTooltipText(view, view.contentDescription)
        }
        view?.setVisibilityState(visible)
        view?.setOnClickListener { onClick?.invoke() }
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
        imageView?.setVisibilityState(visible)
    }
}
