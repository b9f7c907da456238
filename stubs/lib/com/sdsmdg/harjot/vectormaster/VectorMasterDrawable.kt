// Stand-in for VectorMaster's VectorMasterDrawable (com.sdsmdg.harjot:vectormaster, not served): the vector resource, tinted as a whole.
package com.sdsmdg.harjot.vectormaster

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import com.sdsmdg.harjot.vectormaster.models.PathModel

/**
 * Draws the vector resource [resId]. Paths cannot be coloured one by one here, so the whole
 * drawable takes the fill colour of the first path given one (else the first stroke colour).
 */
class VectorMasterDrawable(context: Context?, resId: Int) : Drawable() {

    private val drawable: Drawable? = context?.let { AppCompatResources.getDrawable(it, resId)?.mutate() }
    private val paths = LinkedHashMap<String, PathModel>()

    /**
     * An unknown name gets a new model here; the library returns null instead.
     */
    fun getPathModelByName(name: String): PathModel =
        paths.getOrPut(name) { PathModel(::applyTint) }

    private fun applyTint() {
        val color = paths.values.firstNotNullOfOrNull { it.fill }
            ?: paths.values.firstNotNullOfOrNull { it.stroke }
        if (color != null) drawable?.setTint(color)
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        drawable?.draw(canvas)
    }

    override fun onBoundsChange(bounds: Rect) {
        drawable?.bounds = bounds
    }

    override fun getIntrinsicWidth(): Int = drawable?.intrinsicWidth ?: -1

    override fun getIntrinsicHeight(): Int = drawable?.intrinsicHeight ?: -1

    override fun setAlpha(alpha: Int) {
        drawable?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable?.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
