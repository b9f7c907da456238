package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

// The arrow of an expandable row: points down when closed, up when open
class ArrowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Flips the arrow by turning the image 180 degrees. The turn is animated over 200 ms only
     * while the view is in a window.
     */
    fun setRotationArrow(expanded: Boolean) {
        val target = if (expanded) 180f else 0f
        // When the view already sits at the target angle, no animation is started.
        if (rotation == target) return
        if (isAttachedToWindow) {
            animate().rotation(target).setDuration(ROTATION_DURATION).start()
        } else {
            // A view that is not in a window takes the angle at once, so it is right when it is
            // shown.
            rotation = target
        }
    }

    private companion object {
        const val ROTATION_DURATION = 200L
    }
}
