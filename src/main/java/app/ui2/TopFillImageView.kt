/*
 * Image view that can scale its picture to cover the whole content area, keeping the aspect ratio
 * and anchoring at the top-left. It recomputes the scale on frame changes and on layout.
 */
package app.ui2

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes

class TopFillImageView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0): AspectRatioImageView(context, attributeSet, defStyleAttr) {
    var topFill: Boolean = false
        set(value) {
            // Setting the same value returns early, avoiding a needless relayout.
            if(field == value) return
            field = value
            requestLayout()
            invalidate()
        }

    private fun applyTopFillScale() {
        if (!topFill) return
        val drawable = drawable ?: return

        val matrix = imageMatrix
        val viewWidth = width - paddingLeft - paddingRight
        val viewHeight = height - paddingTop - paddingBottom
        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight

        // Calculate the scale at which the drawable covers the whole ImageView
        val widthScale = viewHeight.toFloat() / drawableHeight.toFloat()
        val heightScale = viewWidth.toFloat() / drawableWidth.toFloat()
        // The larger fit is used. For example, a 50x50 drawable in a 100x200 view gives 10000 >
        // 5000, so the scale is 200/50 = 4, making 200x200 and cropping the right half.
        val scale = if (drawableWidth * viewHeight > drawableHeight * viewWidth) widthScale else heightScale

        // Apply the scale to the matrix
        matrix.setScale(scale, scale)
        imageMatrix = matrix
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        applyTopFillScale()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        // This runs before the size changes, so it uses the old width and height; onLayout applies
        // the scale again with the new ones.
        applyTopFillScale()
        return super.setFrame(l, t, r, b)
    }
}
