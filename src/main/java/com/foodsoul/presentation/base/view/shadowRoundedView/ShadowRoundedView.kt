package com.foodsoul.presentation.base.view.shadowRoundedView

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import app.dialog.dpToPxInt
import app.dialog.resolveThemeColor
import kz.FoodSoul.AtyrauHutorok.R
import layout.GroupPosition

/**
 * A rounded card with a shadow. In a group of rows only the group's outer corners are rounded:
 * the first row rounds its top, the last its bottom, a lone row all four.
 */
class ShadowRoundedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val radius = context.dpToPxInt(8).toFloat()
    private val shadowElevation = context.dpToPxInt(2).toFloat()
    private val shape = GradientDrawable().apply {
        setColor(context.resolveThemeColor(R.attr.colorBackground))
        cornerRadius = radius
    }

    init {
        background = shape
        elevation = shadowElevation
    }

    fun setFillColor(@ColorInt color: Int) {
        shape.setColor(color)
    }

    fun applyShadowType(type: GroupPosition) {
        val top = if (type == GroupPosition.FIRST || type == GroupPosition.ALONE || type == GroupPosition.NONE) radius else 0f
        val bottom = if (type == GroupPosition.LAST || type == GroupPosition.ALONE || type == GroupPosition.NONE) radius else 0f
        // GradientDrawable reads eight values as x/y radius pairs for top-left, top-right,
        // bottom-right and bottom-left, so the first four round the top and the last four the
        // bottom. This replaces the single cornerRadius.
        shape.cornerRadii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
        // NONE is rounded like ALONE but gets no shadow.
        elevation = if (type == GroupPosition.NONE) 0f else shadowElevation
    }
}
