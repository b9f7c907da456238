package com.foodsoul.presentation.base.view.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import app.dialog.dpToPxInt
import app.dialog.resolveThemeColor
import app.toolbar.BaseToolbarItem
import app.toolbar.ToolbarIconButton
import com.foodsoul.presentation.base.view.base.BaseImageView
import kz.FoodSoul.AtyrauHutorok.R

/**
 * The app's toolbar: a navigation item at the start (back, burger or city), the title,
 * and icon buttons at the end, all in the theme's toolbar colours.
 */
class FSToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    private val iconColor = context.resolveThemeColor(R.attr.colorToolbarIcon)
    private var navigationClickListener: (() -> Unit)? = null

    var navigationView: BaseToolbarItem? = null
        set(value) {
            // Only one navigation item at a time: the previous one is removed first.
            field?.let { removeView(it) }
            field = value
            if (value != null) {
                addView(value, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START))
                // The listener is looked up at click time, so one set later still applies.
                value.setOnClickListener { navigationClickListener?.invoke() }
            }
        }

    init {
        // With zero content insets, the navigation item sits right at the toolbar's start edge.
        setContentInsetsRelative(0, 0)
        setBackgroundColor(context.resolveThemeColor(R.attr.colorToolbar))
        setTitleTextColor(iconColor)
    }

    fun setNavigationClickListener(listener: () -> Unit) {
        navigationClickListener = listener
        navigationView?.setOnClickListener { navigationClickListener?.invoke() }
    }

    // An icon button at the end of the toolbar; the button object keeps its icon, visibility and click
    fun addButton(button: ToolbarIconButton) {
        // A 48dp square with 12dp padding on each side leaves 24dp for the icon.
        val size = context.dpToPxInt(48)
        val padding = context.dpToPxInt(12)
        val view = BaseImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setPadding(padding, padding, padding, padding)
            setImageColor(iconColor)
        }
        // Toolbar.LayoutParams with END gravity puts the button at the end of the toolbar.
        addView(view, LayoutParams(size, size, Gravity.END))
        button.bindView(view)
    }
}
