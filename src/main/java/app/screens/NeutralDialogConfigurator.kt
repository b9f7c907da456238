/*
 * Configures a neutral dialog with a single button labelled by the general_good string resource
 * and an empty click action.
 */
package app.screens

import app.dialog2.DialogBuilder
import app.dialog2.addButton
import kz.FoodSoul.AtyrauHutorok.R

internal object NeutralDialogConfigurator : (DialogBuilder) -> Unit {
    override operator fun invoke(showDialog: DialogBuilder) {
        configureNeutralDialog(showDialog)
    }

    private fun configureNeutralDialog(showDialog: DialogBuilder) {
        showDialog.addButton(R.string.general_good) {}
    }
}
