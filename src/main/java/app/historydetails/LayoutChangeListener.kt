package app.historydetails

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat

// Calls back, after the layout pass, each time the view it listens to changes size
class LayoutChangeListener(
    private val context: Context,
    private val callback: () -> Unit
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View?,
        left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Only a change of width or height counts; a view that just moves, with the same size,
        // does not call back.
        val sizeChanged = right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop
        if (sizeChanged) {
            // Posted to the main thread rather than run here, so the callback runs after this
            // layout pass.
            ContextCompat.getMainExecutor(context).execute { callback() }
        }
    }
}
