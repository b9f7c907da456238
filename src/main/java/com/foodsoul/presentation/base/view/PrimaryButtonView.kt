package com.foodsoul.presentation.base.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import app.dialog.accentColor
import app.dialog.dpToPxInt
import app.dialog.resolveThemeColor
import com.foodsoul.presentation.base.view.base.BaseTextView
import kz.FoodSoul.AtyrauHutorok.R

// The main action button of a screen: rounded, in the accent colour
open class PrimaryButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        isClickable = true
        isFocusable = true
        minHeight = context.dpToPxInt(48)
        setTextColor(context.resolveThemeColor(R.attr.colorButtonText))
        background = GradientDrawable().apply {
            cornerRadius = context.dpToPxInt(8).toFloat()
            setColor(context.accentColor)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (enabled) 1f else 0.5f
    }
}
