/*
 * Declares one refresh call that implementers carry out on demand.
 */
package app.menu

interface Refreshable {

    fun refresh()
}
