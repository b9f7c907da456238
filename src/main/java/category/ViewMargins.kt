package category

import android.view.View
import android.view.ViewGroup

/** Sets all four margins of the view in its parent. */
fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    // Views without margin params are left as they are.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left, top, right, bottom)
    // Reassigning layoutParams requests a new layout, so the new margins take effect.
    layoutParams = params
}

/** Changes only the margins given, keeping the others. */
fun View.updateMargins(
    left: Int? = null,
    top: Int? = null,
    right: Int? = null,
    bottom: Int? = null
) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(
        left ?: params.leftMargin,
        top ?: params.topMargin,
        right ?: params.rightMargin,
        bottom ?: params.bottomMargin
    )
    layoutParams = params
}
