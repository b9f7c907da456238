/*
 * Mutable holder for start, end, top and bottom values, all 0 by default, that can be set one by
 * one or copied from a view's layout params.
 */
package layout

import android.view.ViewGroup

data class LayoutMarginPadding(
        private var start: Int = 0,
        private var end: Int = 0,
        private var top: Int = 0,
        private var bottom: Int = 0
) {

    fun getStart(): Int = start
    fun getEnd(): Int = end
    fun getTop(): Int = top
    fun getBottom(): Int = bottom

    /**
     * Copies margins only from MarginLayoutParams. For any other params, the stored values stay
     * unchanged.
     */
    fun readMargins(params: ViewGroup.LayoutParams) {
        if (params is ViewGroup.MarginLayoutParams) {
            start = params.marginStart
            end = params.marginEnd
            top = params.topMargin
            bottom = params.bottomMargin
        }
    }

    fun setStart(start: Int) {
        this.start = start
    }

    fun setEnd(end: Int) {
        this.end = end
    }

    fun setTop(top: Int) {
        this.top = top
    }

    fun setBottom(bottom: Int) {
        this.bottom = bottom
    }
}
