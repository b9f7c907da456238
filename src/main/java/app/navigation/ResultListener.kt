/*
 * A single-method callback that takes a result object; a Kotlin lambda can stand in for it.
 */
package app.navigation

fun interface ResultListener {
    fun onResult(data: Any)
}
