/*
 * Sets up a dialog with just an OK button whose click handler does nothing.
 */
package complaint

import app.dialog2.DialogBuilder
import app.dialog2.addOkButton

object EmptyDialogConfig : (DialogBuilder) -> Unit {

    override fun invoke(dialog: DialogBuilder) = configure(dialog)

    fun configure(receiver: DialogBuilder) {
        receiver.addOkButton { }
    }
}
