/*
 * An image view that, once given a positive width-to-height ratio, derives its height from the
 * measured width; until then it measures like a normal image view.
 */
package app.ui2

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatImageView

open class AspectRatioImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * -1.0 marks that no ratio has been set yet.
     */
    private var aspectRatio = -1.0

    private var widthRatio = 1
    private var heightRatio = 1

    private fun updateAspectRatio()
    {
        aspectRatio = 1.0 * heightRatio / widthRatio
        requestLayout()
    }

    fun setAspectRatio(w: Int, h: Int) {
        // Non-positive parts are ignored, keeping the previous ratio.
        if (w <= 0 || h <= 0) return
        widthRatio = w
        heightRatio = h
        updateAspectRatio()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (aspectRatio == -1.0)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        else if (aspectRatio > 0.0){
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // E.g. setAspectRatio(16, 9) with a width of 320 gives a height of 180.
            val height = (width * aspectRatio).toInt()
            setMeasuredDimension(width, height)
        }
    }
}
