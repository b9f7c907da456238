/*
 * Draws an open V with a rounded 4dp stroke in the theme's empty-icon colour. The arrow is 36dp
 * wide and 6dp deep. The view asks for that size plus room for the stroke and its padding, and the
 * parent's spec may override it through resolveSize. One Path object is reused for every draw.
 */
package com.foodsoul.presentation.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import app.dialog.dpToPxInt
import app.dialog.resolveThemeColor
import kz.FoodSoul.AtyrauHutorok.R

// The handle at the top of a bottom dialog: a flat arrow pointing down
class DownArrowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val arrowWidth = context.dpToPxInt(36)
    private val arrowDepth = context.dpToPxInt(6)
    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = context.dpToPxInt(4).toFloat()
        color = context.resolveThemeColor(R.attr.colorEmptyIconMain)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Two stroke widths are added because the stroke spreads past the path's top and bottom
        // points. If dpToPxInt turned 1dp into 2px, the height would be 12 + 8 * 2 = 28 px before
        // padding.
        val height = arrowDepth + paint.strokeWidth.toInt() * 2 + paddingTop + paddingBottom
        setMeasuredDimension(
            resolveSize(arrowWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = width / 2f
        // Centres the arrow's depth vertically within the measured height.
        val top = (height - arrowDepth) / 2f
        // The reused path must be cleared, or each draw would add another V to the old lines.
        path.reset()
        // From the top-left end, down to the bottom centre, then up to the top-right end.
        path.moveTo(centerX - arrowWidth / 2f, top)
        path.lineTo(centerX, top + arrowDepth)
        path.lineTo(centerX + arrowWidth / 2f, top)
        canvas.drawPath(path, paint)
    }
}
