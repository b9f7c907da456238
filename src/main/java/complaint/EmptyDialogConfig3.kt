/*
 * Sets up a dialog with just an OK button whose click handler does nothing.
 */
package complaint

import app.dialog2.DialogBuilder
import app.dialog2.addOkButton

object EmptyDialogConfig3 : (DialogBuilder) -> Unit {

    override fun invoke(p1: DialogBuilder) = configure(p1)

    fun configure(receiver: DialogBuilder) {
        receiver.addOkButton { }
    }
}
