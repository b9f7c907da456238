package app.dialog

import android.view.View
import android.view.ViewGroup

/**
 * iterates all descendants of a view recursively, traverses any encountered ViewGroup children
 */
internal class ViewDescendantsSequence(private val view: View) : Sequence<View> {
	override fun iterator(): Iterator<View> {
		if (view !is ViewGroup) return emptyList<View>().iterator()
		return DescendantIterator(view)
	}

	/**
	 * iterate the child views in depth first fashion
	 */
	private class DescendantIterator(view: View) : Iterator<View> {

		private var current: Iterator<View>
		/**
		 * Child sequences still to walk; the last one pushed is walked first.
		 */
		private val stack: ArrayList<Sequence<View>>

		init {
			// remove and use top level children initially
			stack = arrayListOf(view.children())
			if (stack.isEmpty()) throw NoSuchElementException()
			current = stack.removeAt(stack.size - 1).iterator()
		}

		override fun next(): View {
			if (!hasNext()) throw NoSuchElementException()
			val next = current.next()
			// A group's children are only walked after its remaining siblings. Only groups with
			// children are pushed, so every popped sequence yields at least one view.
			if (next is ViewGroup && next.childCount > 0) stack.add(next.children())
			return next
		}

		/** instruments whether or not there are any more iterations. */
		override fun hasNext(): Boolean {
			// Move to the next pending sequence only once the current one is exhausted.
			if (!current.hasNext() && stack.isNotEmpty()) {
				if (stack.isEmpty()) throw NoSuchElementException()
				// next set should always be non empty as only ViewGroups with children are pushed
				current = stack.removeAt(stack.size - 1).iterator()
			}
			// Returns false only when the current sequence is exhausted and nothing is pending.
			return current.hasNext()
		}
	}
}
