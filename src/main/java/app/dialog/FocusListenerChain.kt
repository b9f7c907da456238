package app.dialog

import android.view.View

/**
 * chainable focus change listener to allow for multiple things to happen when focus changes
 */
class FocusListenerChain : View.OnFocusChangeListener {

	/**
	 * Listeners are notified in this list's order.
	 */
	private val listeners: MutableList<View.OnFocusChangeListener> = mutableListOf()

	/**
	 * adds listener to listener chain
	 * @param listener listener to add
	 * @param placeAtFront if true adds at beginning of chain instead of the end
	 */
	fun addListener(listener: View.OnFocusChangeListener, placeAtFront: Boolean) {
		if (placeAtFront)
			// Front placement makes this listener run before all those already added.
			listeners.add(0, listener)
		else
			listeners.add(listener)
	}

	/**
	 * Called when the focus state of a view has changed.
	 *
	 * @param v        The view whose state has changed.
	 * @param hasFocus The new focus state of v.
	 *
	 * loops each item in listener chain calling onFocusChange of each
	 */
	override fun onFocusChange(v: View?, hasFocus: Boolean) {
		// Every listener gets the same view and state; one that throws stops the rest.
		for (each in listeners) {
			each.onFocusChange(v, hasFocus)
		}
	}
}
