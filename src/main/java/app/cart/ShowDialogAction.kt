/*
 * Gives the dialog just a cancel button whose handler does nothing.
 */
package app.cart

import app.dialog2.DialogBuilder
import app.dialog2.addCancelButton

internal object ShowDialogAction : Function1<DialogBuilder, Unit> {
    override fun invoke(dialog: DialogBuilder) {
        dialog.addCancelButton(handler = EmptyAction)
    }

    object EmptyAction : Function0<Unit> {
        override fun invoke() {
        }
    }
}
