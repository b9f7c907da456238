package app.menu.list

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class CenteringSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    // Scrolls so that the view's center lines up with the center of the box
    override fun calculateDtToFit(
        viewStart: Int,
        viewEnd: Int,
        boxStart: Int,
        boxEnd: Int,
        snapPreference: Int
    ): Int {
        // Box 0..1000 and view 100..300 give 500 - 200 = 300. snapPreference is ignored, so the
        // view is always centered.
        return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
    }
}
