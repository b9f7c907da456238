/*
 * Dialog builder step that adds a cancel button whose handler, DialogNoOpR, does nothing.
 */
package app.offers

import app.dialog2.DialogBuilder
import app.dialog2.addCancelButton

class DialogStubR : Function1<DialogBuilder, Unit> {
    override fun invoke(dialog: DialogBuilder) {
        dialog.addCancelButton(
            handler = DialogNoOpR()
        )
    }
}
