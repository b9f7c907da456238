/*
 * Extension entry points wrapping a view in lazy direct-children or all-descendants sequences.
 */
package app.dialog

import android.view.View

fun View.descendants(): Sequence<View> {
	return ViewDescendantsSequence(this)
}

fun View.children(): Sequence<View> {
	return ViewChildrenSequence(this)
}
