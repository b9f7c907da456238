/*
 * Turns a stream of touch events into pinch-zoom callbacks: each onTouchEvent call measures the
 * focus and span of the active fingers, then begins, continues or ends a gesture on the listener.
 * The caller must feed every MotionEvent in order, and the listener reads focus and scale factor
 * from the getters during its callbacks.
 */
package app.gesture

import android.content.Context
import android.util.Log
import android.view.MotionEvent
import kotlin.math.abs

class PinchGestureDetector(
    private val mContext: Context,
    private val mListener: Listener
) {
    private var focusX: Float = 0f
    private var focusY: Float = 0f
    private var currSpan: Float = 0f
    private var prevSpan: Float = 0f
    private var currSpanX: Float = 0f
    private var currSpanY: Float = 0f
    private var prevSpanX: Float = 0f
    private var prevSpanY: Float = 0f
    private var inProgress: Boolean = false

    interface Listener {
        fun onScaleBegin(detector: PinchGestureDetector): Boolean
        fun onScale(detector: PinchGestureDetector): Boolean
        fun onScaleEnd(detector: PinchGestureDetector)
    }

    fun getFocusX(): Float = focusX

    fun getFocusY(): Float = focusY

    fun getScaleFactor(): Float = if (prevSpan > 0) currSpan / prevSpan else 1.0f

    fun isInProgress(): Boolean = inProgress

    fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        val action = motionEvent.actionMasked
        val canceled = action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP
        // A new first finger ends any unfinished gesture; up or cancel also ends it and returns
        // without measuring pointers.
        if (action == MotionEvent.ACTION_DOWN || canceled) {
            if (this.inProgress) {
                this.mListener.onScaleEnd(this)
                this.inProgress = false
            }

            if (canceled) return true
        }

        val pointersChanged = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_DOWN
        // On a pointer-up the lifting finger is left out of focus and span, so they reflect only
        // the fingers that stay down.
        val skipIndex = if (action == MotionEvent.ACTION_POINTER_UP) motionEvent.actionIndex else -1
        val count = motionEvent.pointerCount

        var sumX = 0f
        var sumY = 0f

        var counted: Int
        var spanX: Float
        var spanY: Float

        for (i in 0 until count) {
            counted = if (skipIndex != i) 1 else 0
            if (counted != 0) {
                spanX = motionEvent.getX(i)
                spanY = motionEvent.getY(i)
                sumX += spanX
                sumY += spanY
            }
        }

        val div = if (skipIndex == -1) count.toFloat() else (count - 1).toFloat()
        val focusX = sumX / div
        val focusY = sumY / div

        var devSumX = 0f
        var devSumY = 0f

        for (i in 0 until count) {
            counted = if (skipIndex != i) 1 else 0
            if (counted != 0) {
                spanX = abs(motionEvent.getX(i) - focusX)
                spanY = abs(motionEvent.getY(i) - focusY)
                devSumX += spanX
                devSumY += spanY
            }
        }

        // Span per axis is twice the mean distance from the focus: fingers at x=100 and x=300 give
        // focus 200, deviations 100 each, span 200. If that grows to 300, getScaleFactor reports
        // 1.5.
        spanX = devSumX / div * 2
        spanY = devSumY / div * 2

        val spanSqrt = Math.sqrt((spanX * spanX + spanY * spanY).toDouble()).toFloat()
        Log.i("scaleGestureDetector", spanSqrt.toString())
        // Together with the reset below, this keeps a change in finger count from reading as a
        // sudden scale jump.
        if (this.inProgress && (spanSqrt == 0.0f || pointersChanged)) {
            this.mListener.onScaleEnd(this)
            this.inProgress = false
        }

        if (pointersChanged) {
            this.currSpanX = spanX
            this.prevSpanX = this.currSpanX
            this.currSpanY = spanY
            this.prevSpanY = this.currSpanY
            this.currSpan = spanSqrt
            this.prevSpan = this.currSpan
        }

        // A gesture begins on any event with nonzero span when none is running, and the listener's
        // return decides whether it is in progress. One finger has span 0, so it never begins.
        val cannotBegin = this.inProgress || spanSqrt == 0.0f
        if (!cannotBegin) {
            this.focusX = focusX
            this.focusY = focusY
            this.inProgress = this.mListener.onScaleBegin(this)
        }

        if (action == MotionEvent.ACTION_MOVE) {
            this.currSpanX = spanX
            this.currSpanY = spanY
            this.currSpan = spanSqrt
            this.focusX = focusX
            this.focusY = focusY

            // If the listener returns false the previous span is kept, so the factor accumulates
            // until a step is accepted; outside a gesture previous tracks current on every move.
            val updatePrev = if (this.inProgress) this.mListener.onScale(this) else true
            if (updatePrev) {
                this.prevSpanX = this.currSpanX
                this.prevSpanY = this.currSpanY
                this.prevSpan = this.currSpan
            }
        }

        return true
    }
}
