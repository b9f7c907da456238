package com.foodsoul.presentation.base.view.photoview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import app.gesture.OnOutsidePhotoTapListener
import app.gesture.OnPhotoTapListener
import app.gesture.OnScaleChangeListener
import app.gesture.PinchGestureDetector

/**
 * A picture that fits the view and can be pinched or double-tapped to zoom and dragged when zoomed.
 */
class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val baseMatrix = Matrix()
    private val zoomMatrix = Matrix()
    private val drawMatrix = Matrix()
    private var photoTapListener: OnPhotoTapListener? = null
    private var outsideTapListener: OnOutsidePhotoTapListener? = null
    private var scaleChangeListener: OnScaleChangeListener? = null

    private val pinchDetector = PinchGestureDetector(context, object : PinchGestureDetector.Listener {
        override fun onScaleBegin(detector: PinchGestureDetector): Boolean = true

        override fun onScale(detector: PinchGestureDetector): Boolean {
            zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY())
            return true
        }

        override fun onScaleEnd(detector: PinchGestureDetector) {}
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (scale <= 1f) return false
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val rect = displayRect()
            if (rect != null && rect.contains(e.x, e.y)) {
                photoTapListener?.onPhotoTap(this@PhotoView, (e.x - rect.left) / rect.width(), (e.y - rect.top) / rect.height())
            } else {
                outsideTapListener?.onOutsidePhotoTap(this@PhotoView)
            }
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            zoomBy(if (scale > 1f) 1f / scale else DOUBLE_TAP_SCALE, e.x, e.y)
            return true
        }
    })

    // The zoom over the fitted picture
    val scale: Float
        get() {
            val values = FloatArray(9)
            zoomMatrix.getValues(values)
            return values[Matrix.MSCALE_X]
        }

    // setImageDrawable runs from the super constructor too, before the fields above exist
    private var ready = false

    init {
        scaleType = ScaleType.MATRIX
        ready = true
    }

    fun setOnPhotoTapListener(listener: OnPhotoTapListener) {
        photoTapListener = listener
    }

    fun setOnOutsidePhotoTapListener(listener: OnOutsidePhotoTapListener) {
        outsideTapListener = listener
    }

    fun setOnScaleChangeListener(listener: OnScaleChangeListener) {
        scaleChangeListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        pinchDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        fitPicture()
    }

    override fun setImageDrawable(drawable: android.graphics.drawable.Drawable?) {
        super.setImageDrawable(drawable)
        if (!ready) return
        zoomMatrix.reset()
        fitPicture()
    }

    private fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        val target = (scale * factor).coerceIn(MIN_SCALE, MAX_SCALE)
        val step = target / scale
        zoomMatrix.postScale(step, step, focusX, focusY)
        // back at the fitted size the picture is centred again, with no shift left over
        if (target - MIN_SCALE < 0.001f) zoomMatrix.reset()
        applyMatrix()
        scaleChangeListener?.onScale(scale, focusX, focusY, step)
    }

    // Fits the whole picture in the view, centred
    private fun fitPicture() {
        val picture = drawable ?: return
        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()
        if (viewWidth <= 0f || viewHeight <= 0f || picture.intrinsicWidth <= 0 || picture.intrinsicHeight <= 0) return
        baseMatrix.setRectToRect(
            RectF(0f, 0f, picture.intrinsicWidth.toFloat(), picture.intrinsicHeight.toFloat()),
            RectF(0f, 0f, viewWidth, viewHeight),
            Matrix.ScaleToFit.CENTER
        )
        applyMatrix()
    }

    private fun applyMatrix() {
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(zoomMatrix)
        imageMatrix = drawMatrix
    }

    private fun displayRect(): RectF? {
        val picture = drawable ?: return null
        val rect = RectF(0f, 0f, picture.intrinsicWidth.toFloat(), picture.intrinsicHeight.toFloat())
        drawMatrix.mapRect(rect)
        return rect
    }

    private companion object {
        const val MIN_SCALE = 1f
        const val MAX_SCALE = 3f
        const val DOUBLE_TAP_SCALE = 2f
    }
}
