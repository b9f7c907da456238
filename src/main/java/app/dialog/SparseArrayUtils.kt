package app.dialog

import android.util.SparseArray

/**
 * loops list of keys deleting them from the array
 * @param ids list of keys to delete from the array
 */
fun <T> SparseArray<T>.deleteKeys(ids: List<Int>) {
	// Keys that are not present are skipped without error.
	ids.forEach { delete(it) }
}

/**
 * Returns true if this array is empty.
 */
fun <T> SparseArray<T>.isEmpty(): Boolean {
	return size() == 0
}
