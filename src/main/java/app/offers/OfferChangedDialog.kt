/*
 * Dialog builder step that adds a cancel button whose handler, OfferChangedNoOp, does nothing.
 */
package app.offers

import app.dialog2.DialogBuilder
import app.dialog2.addCancelButton

class OfferChangedDialog : Function1<DialogBuilder, Unit> {
    override fun invoke(dialog: DialogBuilder) {
        dialog.addCancelButton(
            handler = OfferChangedNoOp()
        )
    }
}
