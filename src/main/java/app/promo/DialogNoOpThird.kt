/*
 * Sets up a dialog builder with one neutral button whose click action is an empty singleton
 * object.
 */
package app.promo

import app.dialog2.DialogBuilder
import app.dialog2.addNeutralButton

object DialogNoOpThird : (DialogBuilder) -> Unit {
    override fun invoke(dialog: DialogBuilder) {
        dialog.addNeutralButton(action = DialogNoOpThirdAction)
    }
}

/**
 * Does nothing when the button is clicked.
 */
object DialogNoOpThirdAction : () -> Unit {
    override fun invoke() {}
}
