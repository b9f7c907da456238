/*
 * Tints the image once, at construction, using BaseImageView's image colour.
 */
package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import app.dialog.resolveThemeColor
import com.foodsoul.presentation.base.view.base.BaseImageView
import kz.FoodSoul.AtyrauHutorok.R

// An icon drawn in the theme's icon colour
class IconImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseImageView(context, attrs, defStyleAttr) {

    init {
        // The colour comes from the theme attribute colorToolbarIcon of the context the view is
        // created with.
        setImageColor(context.resolveThemeColor(R.attr.colorToolbarIcon))
    }
}
