/*
 * Sets up a dialog builder with one neutral button whose click action is an empty singleton
 * object.
 */
package app.promo

import app.dialog2.DialogBuilder
import app.dialog2.addNeutralButton

object DialogNoOpFourth : (DialogBuilder) -> Unit {
    override fun invoke(dialog: DialogBuilder) {
        dialog.addNeutralButton(action = DialogNoOpFourthAction)
    }
}

/**
 * Does nothing when the button is clicked.
 */
object DialogNoOpFourthAction : () -> Unit {
    override fun invoke() {}
}
