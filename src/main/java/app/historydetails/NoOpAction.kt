/*
 * A shared () -> Unit whose invocation does nothing.
 */
package app.historydetails

object NoOpAction : () -> Unit {

    override fun invoke() {
        doNothing()
    }

    private fun doNothing() = Unit
}
