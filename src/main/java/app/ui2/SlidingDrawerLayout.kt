/*
 * Slides a content view sideways to uncover a drawer view beneath it, driven by horizontal drags
 * or by open, close and toggle calls. While enabled, the layout intercepts every touch and routes
 * each event itself: to the content alone while closed, to the drawer view while open, or as a
 * cancel to the children once a drag starts. The drawer position is the content's translationX,
 * between 0 and drawerWidth, which should be set before use.
 */
package app.ui2

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import app.dialog.dpToPxInt

open class SlidingDrawerLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private enum class DrawerState {
        OPEN,
        CLOSE
    }

    private var drawerListener: DrawerListener? = null
    /**
     * Setting it also sets the release thresholds; for example, 300 gives 225 to stay open and 75
     * to open.
     */
    var drawerWidth = 0f
        set(value) {
            field = value
            openThreshold = 0.75f * value
            closeThreshold = 0.25f * value
        }
    /**
     * blockDrawer makes onTouchEvent forward events to the children without dragging; turning
     * enableDrawer off also stops interception.
     */
    var blockDrawer = false
    var enableDrawer = true

    /**
     * This is the horizontal travel needed to start a drag from closed; a third of it, by integer
     * division, is enough when open.
     */
    private val touchSlop = context.dpToPxInt(125)
    private val swipeThreshold = touchSlop / 3

    private var openThreshold = 0f
    private var closeThreshold = 0f
    private var state = DrawerState.CLOSE
    private var settleAnimator: Animator? = null
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var totalDy = 0f
    private var totalDx = 0f
    private var dragging = false
    /**
     * Set on a DOWN while closed, so the first drag move sends one cancel to the children.
     */
    private var cancelPending = false
    private var settling = false

    private lateinit var bottomContainer: View
    private lateinit var contentContainer: View

    fun setDrawerListener(drawerListener: DrawerListener) {
        this.drawerListener = drawerListener
    }

    fun closeDrawer() {
        animateTo(contentContainer.translationX.roundToInt(), 0, false)
    }

    fun openDrawer(dispatchCancel: Boolean = false) {
        animateTo(contentContainer.translationX.roundToInt(), drawerWidth.roundToInt(), dispatchCancel)
    }

    fun toggleDrawer() {
        if (isDrawerOpen()) closeDrawer() else openDrawer(true)
    }

    fun isDrawerOpen(): Boolean = contentContainer.translationX.roundToInt() == drawerWidth.roundToInt()

    private fun isDrawerPartlyOpen(): Boolean = contentContainer.translationX.roundToInt() > 0

    private fun isPastThreshold(): Boolean =
            if(state == DrawerState.OPEN) contentContainer.translationX > openThreshold else contentContainer.translationX > closeThreshold

    private fun animateTo(startX: Int, endX: Int, dispatchCancel: Boolean) {
        settleAnimator?.cancel()
        // Duration scales with distance: with width 300, settling from 150 to 0 takes 450 * 150 /
        // 300 = 225 ms.
        val duration = DRAWER_SETTLE_DURATION_MS * abs(startX - endX)/drawerWidth
        val animator = ValueAnimator.ofInt(startX, endX).apply {
            this.duration = duration.roundToLong()
            addUpdateListener { onSettleUpdate(endX, startX, dispatchCancel, it) }
        }
        animator.start()
        settleAnimator = animator
    }

    private fun onSettleUpdate(endX: Int, startX: Int, dispatchCancel: Boolean, animator: ValueAnimator) {
        val offset = animator.animatedValue as Int
        setOffset(offset.toFloat())
        if (offset == endX) {
            settling = false
            state = if (endX == 0) DrawerState.CLOSE else DrawerState.OPEN
            if (dispatchCancel) sendCancelEvent()
        }
    }

    private fun dispatchTouchEventForChildren(event: MotionEvent, force: Boolean = false) {
        if (isDrawerOpen() || force) {
            // Otherwise the drawer view behind gets nothing.
            for (i in 0 until childCount) getChildAt(i).dispatchTouchEvent(event)
        } else {
            contentContainer.dispatchTouchEvent(event)
        }
    }

    private fun sendCancelEvent() {
        // A DOWN at (0, 0) and then a CANCEL go through this view's own onTouchEvent. With the
        // drawer open, the DOWN reaches the drawer view and the CANCEL reaches all children.
        val cancelEvent =
                MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN,
                        0f,
                        0f,
                        0
                )
        onTouchEvent(cancelEvent)
        cancelEvent.action = MotionEvent.ACTION_CANCEL
        onTouchEvent(cancelEvent)
        cancelEvent.recycle()
    }

    private fun setOffset(offset: Float) {
        contentContainer.translationX = offset
        // Closed fires on every update at or below zero. Slide reports a fraction of drawerWidth;
        // for example, 150 of 300 gives 0.5.
        if (offset <= 0) drawerListener?.onDrawerClosed()
        if (isDrawerOpen()) drawerListener?.onDrawerOpened()
        drawerListener?.onDrawerSlide(offset / drawerWidth)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Claiming every touch while enabled sends all events through onTouchEvent, which forwards
        // them by hand.
        return enableDrawer
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!enableDrawer || blockDrawer) {
            dispatchTouchEventForChildren(event)
            return true
        }

        val isSwipeEvent: Boolean
        val x = event.x
        val y = event.y
        if (settling) return true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                totalDx = 0f
                totalDy = 0f
                dragging = false
                // A closed drawer gives the DOWN to the content; an open one gives it to the
                // drawer view only.
                if (!isDrawerOpen()) {
                    cancelPending = true
                    isSwipeEvent = true
                } else {
                    bottomContainer.dispatchTouchEvent(event)
                    isSwipeEvent = false
                }
            }
            MotionEvent.ACTION_UP -> if (isDrawerOpen() && !dragging) {
                isSwipeEvent = if (!bottomContainer.dispatchTouchEvent(event)){
                    closeDrawer()
                    false
                }else{
                    false
                }
            } else if (isDrawerPartlyOpen() && dragging) {
                if (isPastThreshold()) openDrawer() else closeDrawer()
                isSwipeEvent = false
            } else {
                isSwipeEvent = true
            }
            MotionEvent.ACTION_MOVE -> {
                // Get the distance the finger has traveled
                val dx = lastTouchX - x
                val dy = lastTouchY - y
                totalDx += dx
                totalDy += dy

                // A touch is only considered a slide if it has traveled far enough and much farther on the x-axis than on the y-axis
                val slopThreshold = if (isDrawerOpen()) swipeThreshold else touchSlop
                // With a 250 px slop, moving 300 px right and 40 px down starts a drag, since 300
                // > 220; moving 60 px down gives 330, so it does not. A drag lasts until the next
                // DOWN.
                isSwipeEvent = if ((abs(totalDx) > slopThreshold && abs(totalDx) > abs(totalDy * 5.5f)) || dragging) {
                    dragging = true
                    // Update the drawer's offset
                    var offset = contentContainer.translationX - dx
                    if (offset >= drawerWidth) {
                        offset = drawerWidth
                        state = DrawerState.OPEN
                    }
                    if (offset <= 0){
                        state = DrawerState.CLOSE
                    }
                    // dx is positive when the finger moves left, so leftward moves close the
                    // drawer.
                    setOffset(if(offset > 0) offset else 0f)
                    false
                } else {
                    if (!isDrawerOpen()) {
                        true
                    } else {
                        false.apply {
                            bottomContainer.dispatchTouchEvent(event)
                        }
                    }
                }
            }
            else -> isSwipeEvent = true
        }

        lastTouchX = x
        lastTouchY = y

        if (isSwipeEvent) {
            dispatchTouchEventForChildren(event)
        } else if (cancelPending) {
            // The event is rewritten in place, so every child sees the start of the drag as a
            // cancel.
            event.action = MotionEvent.ACTION_CANCEL
            dispatchTouchEventForChildren(event, true)
            cancelPending = false
        }

        return true
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The layout must contain children tagged content_container and bottom_container, because
        // the drawer methods read these fields.
        contentContainer = findViewWithTag("content_container")
        bottomContainer = findViewWithTag("bottom_container")
    }

    interface DrawerListener {
        fun onDrawerOpened() {}

        fun onDrawerSlide(offset: Float)

        fun onDrawerClosed()
    }

    companion object {
        private const val DRAWER_SETTLE_DURATION_MS: Long = 450
    }
}
