/*
 * Configures a dialog whose OK button sends the router to the vacancies screen built by
 * ScreenRegistry, so confirming the dialog opens the vacancy list.
 */
package app.screens

import app.dialog.ResourceStrings
import app.navigation.ScreenRegistry
import app.dialog2.DialogBuilder
import app.dialog2.addOkButton
import app.dialog.getRouter

internal object OpenDialogConfigurator : (DialogBuilder) -> Unit {
    override operator fun invoke(showDialog: DialogBuilder) {
        configureOpenDialog(showDialog)
    }

    private fun configureOpenDialog(showDialog: DialogBuilder) {
        showDialog.addOkButton {
            getRouter().navigateTo(ScreenRegistry.vacanciesScreen())
        }
    }
}
