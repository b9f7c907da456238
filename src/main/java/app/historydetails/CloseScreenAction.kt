/*
 * Closes the current screen by navigating back through the shared router.
 */
package app.historydetails

import app.dialog.ResourceStrings
import app.dialog.getRouter

internal object CloseScreenAction : () -> Unit {
    override fun invoke() {
        getRouter().navigateBack()
    }
}
