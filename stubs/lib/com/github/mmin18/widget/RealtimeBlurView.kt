// Stand-in for mmin18's RealtimeBlurView (com.github.mmin18:realtimeblurview, not served): a translucent overlay, no real blur.
package com.github.mmin18.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class RealtimeBlurView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var blurRadius = 0f

    /**
     * Unlike the library, only zero versus nonzero radius matters here.
     */
    fun setBlurRadius(radius: Float) {
        if (blurRadius != radius) {
            blurRadius = radius
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A zero radius leaves what lies behind untouched; any other radius veils it
        if (blurRadius > 0f) canvas.drawColor(OVERLAY_COLOR)
    }

    private companion object {
        const val OVERLAY_COLOR = 0x99000000.toInt()
    }
}
