package app.screens

import app.dialog2.DialogBuilder
import dialogs.addOkButton

internal object ConfirmDialogConfigurator : (DialogBuilder) -> Unit {
    override operator fun invoke(showDialog: DialogBuilder) {
        configureConfirmDialog(showDialog)
    }

    private fun configureConfirmDialog(showDialog: DialogBuilder) {
        showDialog.addOkButton {}
    }
}
