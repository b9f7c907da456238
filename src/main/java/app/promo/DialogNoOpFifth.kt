/*
 * Sets up a dialog builder with one neutral button whose click action is an empty singleton
 * object.
 */
package app.promo

import app.dialog2.DialogBuilder
import app.dialog2.addNeutralButton

object DialogNoOpFifth : (DialogBuilder) -> Unit {
    override fun invoke(dialog: DialogBuilder) {
        dialog.addNeutralButton(action = DialogNoOpFifthAction)
    }
}

/**
 * Does nothing when the button is clicked.
 */
object DialogNoOpFifthAction : () -> Unit {
    override fun invoke() {}
}
