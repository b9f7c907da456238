/*
 * Wraps the router's navigateBack call as a function object that takes no arguments.
 */
package app.screens

import app.dialog.ResourceStrings
import app.dialog.getRouter

internal object NavigateBackAction : () -> Unit {
    override operator fun invoke() {
        navigateBack()
    }

    private fun navigateBack() {
        getRouter().navigateBack()
    }
}
