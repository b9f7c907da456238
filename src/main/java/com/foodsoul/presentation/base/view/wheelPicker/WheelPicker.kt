/*
 * Shows the strings as fixed-height rows in a RecyclerView five rows tall, padded by two rows at
 * each end so that the first and last items can reach the middle. A LinearSnapHelper pulls the
 * nearest row to the middle. When scrolling stops, the snapped row's position is stored as the
 * selection; setSelectedItemPosition stores the position up front and scrolls there. Every scroll
 * restyles the visible rows in turnRows by their distance from the middle.
 */
package com.foodsoul.presentation.base.view.wheelPicker

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.dialog.dpToPxInt
import app.dialog.resolveThemeColor
import com.foodsoul.presentation.base.view.base.BaseTextView
import kz.FoodSoul.AtyrauHutorok.R
import kotlin.math.abs
import kotlin.math.min

/**
 * A scroll wheel of strings: the row in the middle is the selected one. With the degree effect on,
 * rows turn away like on a drum as they leave the middle; without it they only fade.
 */
class WheelPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val itemHeight = context.dpToPxInt(40)
    private val wheelLayoutManager = LinearLayoutManager(context)
    private val snapHelper = LinearSnapHelper()
    private val items = mutableListOf<String>()
    private var degreeEnabled = true
    /**
     * The selection kept between scrolls; currentItemPosition falls back to it.
     */
    private var selectedPosition = 0

    init {
        layoutManager = wheelLayoutManager
        adapter = WheelAdapter()
        overScrollMode = View.OVER_SCROLL_NEVER
        clipToPadding = false
        // With clipToPadding off, two rows of padding above and below are drawn into, so position
        // 0 and the last item can scroll into the middle row.
        setPadding(0, itemHeight * SIDE_ROWS, 0, itemHeight * SIDE_ROWS)
        snapHelper.attachToRecyclerView(this)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                turnRows()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_IDLE) {
                    // Only an idle wheel updates the selection, so a scroll still in progress
                    // leaves the last settled value.
                    snapHelper.findSnapView(wheelLayoutManager)?.let { selectedPosition = getChildAdapterPosition(it) }
                }
            }
        })
    }

    val currentItemPosition: Int
        // until the next layout the middle row is still the one before setSelectedItemPosition
        get() = snapHelper.findSnapView(wheelLayoutManager)?.takeUnless { isLayoutRequested }?.let { getChildAdapterPosition(it) } ?: selectedPosition

    fun setData(data: List<String>) {
        items.clear()
        items.addAll(data)
        adapter?.notifyDataSetChanged()
        // Keeps the old selection if it still exists, otherwise moves to the last item; an empty
        // list gives position 0.
        setSelectedItemPosition(min(selectedPosition, (items.size - 1).coerceAtLeast(0)), false)
    }

    fun setSelectedItemPosition(position: Int, animated: Boolean) {
        selectedPosition = position
        if (animated) {
            smoothScrollToPosition(position)
        } else {
            // Offset 0 counts from the top padding, two rows down, which is the middle row.
            wheelLayoutManager.scrollToPositionWithOffset(position, 0)
            // Rows move only at the next layout, so they are restyled after it.
            post { turnRows() }
        }
    }

    fun setDegreeEnabled(enabled: Boolean) {
        degreeEnabled = enabled
        turnRows()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Five rows: the middle one and two on each side.
        val wheelHeight = itemHeight * (SIDE_ROWS * 2 + 1)
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(wheelHeight, MeasureSpec.EXACTLY))
    }

    private fun turnRows() {
        val center = height / 2f
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Distance from the middle, in rows, positive below it.
            val offset = (child.top + child.height / 2f - center) / itemHeight
            // One row off gives alpha of about 0.67, two rows 0.33, and three or more the floor of
            // 0.2.
            child.alpha = (1f - abs(offset) / (SIDE_ROWS + 1)).coerceIn(0.2f, 1f)
            // A row one below the middle tilts -25 degrees, and a row one above tilts +25.
            child.rotationX = if (degreeEnabled) -offset * DEGREES_PER_ROW else 0f
        }
    }

    private inner class WheelAdapter : Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val textView = BaseTextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                gravity = Gravity.CENTER
                textSize = 18f
                setTextColor(context.resolveThemeColor(R.attr.colorMainText))
            }
            return object : ViewHolder(textView) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            (holder.itemView as BaseTextView).text = items[position]
            // A tapped row is scrolled to; the snap helper and the idle listener then settle which
            // row is selected.
            holder.itemView.setOnClickListener { setSelectedItemPosition(holder.bindingAdapterPosition, true) }
        }

        override fun getItemCount(): Int = items.size
    }

    private companion object {
        const val SIDE_ROWS = 2
        const val DEGREES_PER_ROW = 25f
    }
}
