/*
 * Configures a negative-case dialog by adding just an OK button whose click action is empty.
 */
package app.screens

import app.dialog2.DialogBuilder
import app.dialog2.addOkButton

internal object NegativeDialogConfigurator : (DialogBuilder) -> Unit {
    override operator fun invoke(showDialog: DialogBuilder) {
        configureNegativeDialog(showDialog)
    }

    private fun configureNegativeDialog(showDialog: DialogBuilder) {
        showDialog.addOkButton {}
    }
}
