/*
 * Lazily yields a view's direct children in index order; each iterator call starts a fresh pass,
 * and a view that is not a ViewGroup yields nothing.
 */
package app.dialog

import android.view.View
import android.view.ViewGroup
import java.util.ConcurrentModificationException

/**
 * iterates all direct children of the view, does not recurse
 */
internal class ViewChildrenSequence(private val view: View) : Sequence<View> {
	override fun iterator(): Iterator<View> {
		if (view !is ViewGroup) return emptyList<View>().iterator()
		return ChildIterator(view)
	}

	/** simple single iteration
	 */
	private class ChildIterator(private val parent: ViewGroup) : Iterator<View> {

		private var index: Int = 0
		/**
		 * Taken once at construction; hasNext throws ConcurrentModificationException when the live
		 * count differs, so adding or removing children mid-pass fails fast.
		 */
		private val childCount = parent.childCount

		override fun next(): View {
			if (!hasNext()) throw NoSuchElementException()
			return parent.getChildAt(index++)
		}

		override fun hasNext(): Boolean {
			// verify count hasn't changed
			verifyUnchanged()
			return index < childCount
		}

		private fun verifyUnchanged() {
			if (childCount != parent.childCount) throw ConcurrentModificationException()
		}
	}
}
