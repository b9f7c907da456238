/*
 * Configures the date dialog so that pressing OK copies the birthday picker's formatted date into
 * the fragment's birthday input and stores the picker's raw date as the date of birth.
 */
package app.screens

import app.dialog2.DialogBuilder
import app.dialog2.addOkButton

internal class DateDialogConfigurator(private val fragment: NewCandidateFragment) : (DialogBuilder) -> Unit {
    override operator fun invoke(createDialog: DialogBuilder) {
        configureDialog(createDialog)
    }

    private fun configureDialog(createDialog: DialogBuilder) {
        createDialog.addOkButton {
            val formattedDate = getBirthdayPickerOf(fragment).getFormattedDate()
            // If the birthday input is null, the text is not set, but the date of birth is still
            // stored on the next line.
            getBirthdayInputOf(fragment)?.setText(formattedDate)
            setDateOfBirthOf(fragment, getBirthdayPickerOf(fragment).date)
        }
    }
}
