/*
 * Lets the first child be dragged along one axis by a ViewDragHelper and, on release, either
 * slides it back to its start, slides it out by the full size and then calls the finish listener,
 * or calls the listener at once. Touches reach the helper through onInterceptTouchEvent and
 * onTouchEvent. The helper calls back into the callback object, which clamps the motion, reports
 * progress to the swipe listener and picks where the child settles. computeScroll keeps the settle
 * animation running frame by frame, and the finishing flag links the end of a slide-out to the
 * finish call.
 */
package com.foodsoul.presentation.base.view.swipeLayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper
import app.layout.Orientation
import kotlin.math.abs

/**
 * Lets the content be dragged away (up/down, or sideways) to close the screen: released far enough
 * (backFactor of the size) it finishes, otherwise it springs back.
 */
class SwipeBackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Which axis moves: the clamps hold the child still on the other axis, and the drag ranges
     * report zero for it.
     */
    private var orientation = Orientation.VERTICAL
    private var pullToBackEnabled = true
    private var finishImmediately = false
    private var backFactor = 0.5f
    private var finishListener: (() -> Unit)? = null
    private var swipeListener: ((fractionAnchor: Float, fractionScreen: Float) -> Unit)? = null
    /**
     * Set on a release past the threshold, so that the slide-out ends in finish() once its offset
     * reaches the full size.
     */
    private var finishing = false

    /**
     * Sensitivity 1f keeps the helper's normal touch slop.
     */
    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = pullToBackEnabled && child == target()

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int =
            if (orientation == Orientation.VERTICAL) top.coerceIn(-height, height) else paddingTop

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int =
            if (orientation == Orientation.HORIZONTAL) left.coerceIn(-width, width) else paddingLeft

        override fun getViewVerticalDragRange(child: View): Int = if (orientation == Orientation.VERTICAL) height else 0

        override fun getViewHorizontalDragRange(child: View): Int = if (orientation == Orientation.HORIZONTAL) width else 0

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            val offset = abs(if (orientation == Orientation.VERTICAL) top else left).toFloat()
            val size = dragSize().toFloat()
            if (size > 0f) {
                // Example: height 1000, backFactor 0.5 and top 250 give fractionAnchor 0.5 and
                // fractionScreen 0.25; from top 500 on, fractionAnchor stays 1. Nothing is
                // reported while the view is unmeasured and size is 0.
                swipeListener?.invoke((offset / (size * backFactor)).coerceAtMost(1f), offset / size)
            }
            if (finishing && offset >= size) finish()
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val offset = if (orientation == Orientation.VERTICAL) releasedChild.top else releasedChild.left
            // Decided by position alone, whatever the fling speed: with width 800 and backFactor
            // 0.5, a release at left -500 is past (500 > 400), while one at -300 springs back.
            val pastBack = abs(offset) > dragSize() * backFactor
            if (pastBack && finishImmediately) {
                finish()
                return
            }
            // Springs back to 0, or slides out the full size in the direction of the drag, e.g. to
            // -800 after the release at -500.
            val settle = if (!pastBack) 0 else if (offset > 0) dragSize() else -dragSize()
            finishing = pastBack
            if (orientation == Orientation.VERTICAL) {
                dragHelper.settleCapturedViewAt(releasedChild.left, settle)
            } else {
                dragHelper.settleCapturedViewAt(settle, releasedChild.top)
            }
            // Triggers computeScroll, which drives the settle animation.
            invalidate()
        }
    })

    fun setEnablePullToBack(enabled: Boolean) {
        pullToBackEnabled = enabled
    }

    fun setDragDirectMode(orientation: Orientation) {
        this.orientation = orientation
    }

    fun setFinishListener(listener: () -> Unit) {
        finishListener = listener
    }

    // The share of the size a drag must pass to close the screen when released
    fun setBackFactor(factor: Float) {
        backFactor = factor.coerceIn(0f, 1f)
    }

    // Close as soon as a far enough drag is released, without sliding the content out first
    fun setEnableFinishImmediately(immediately: Boolean) {
        finishImmediately = immediately
    }

    fun setOnSwipeBackListener(listener: (fractionAnchor: Float, fractionScreen: Float) -> Unit) {
        swipeListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        pullToBackEnabled && dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!pullToBackEnabled) return super.onTouchEvent(event)
        dragHelper.processTouchEvent(event)
        // Consuming every event keeps the rest of the gesture coming here for the helper.
        return true
    }

    override fun computeScroll() {
        // Moves the settle on by one frame, and asks for another frame while it is still running.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation()
        }
    }

    private fun target(): View? = if (childCount > 0) getChildAt(0) else null

    private fun dragSize(): Int = if (orientation == Orientation.VERTICAL) height else width

    private fun finish() {
        // Cleared first, so later position changes at the edge do not call the listener again.
        finishing = false
        finishListener?.invoke()
    }
}
