/*
 * Calls a callback on the first layout pass after each orientation change, starting from the
 * orientation seen at construction.
 */
package app.dialog

import android.content.Context
import android.view.View

class OrientationChangeListener(
    private val context : Context,
    private val listener : () -> Unit
) : View.OnLayoutChangeListener {
    private var lastOrientation = context.resources.configuration.orientation

    override fun onLayoutChange(
        v : View?,
        left : Int,
        top : Int,
        right : Int,
        bottom : Int,
        oldLeft : Int,
        oldTop : Int,
        oldRight : Int,
        oldBottom : Int
    ) {
        val orientation = context.resources.configuration.orientation
        if (lastOrientation != orientation) {
            // listener runs before lastOrientation is updated, so if it throws, the same change
            // fires again on the next layout.
            listener()
            lastOrientation = orientation
        }
    }
}
