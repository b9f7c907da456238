/*
 * Supplies a configuration callback for a confirmation dialog that only adds an OK button, with an
 * empty click action.
 */
package app.screens

import app.dialog2.DialogBuilder
import app.dialog2.addOkButton

internal object ConfirmDialogConfigurator : (DialogBuilder) -> Unit {
    override operator fun invoke(showDialog: DialogBuilder) {
        configureConfirmDialog(showDialog)
    }

    private fun configureConfirmDialog(showDialog: DialogBuilder) {
        showDialog.addOkButton {}
    }
}
