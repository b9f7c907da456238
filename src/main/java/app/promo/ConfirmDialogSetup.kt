/*
 * Sets up a confirmation dialog with two buttons: one whose action does nothing and one that opens
 * checkout on the wrapped basket fragment.
 */
package app.promo

import app.dialog2.DialogBuilder
import app.dialog2.addButton
import kz.FoodSoul.AtyrauHutorok.R

object ConfirmGoodAction : () -> Unit {
    override fun invoke() {}
}

class ConfirmDialogSetup(
    private val fragment: BasketFragment
) : (DialogBuilder) -> Unit {
    override fun invoke(dialog: DialogBuilder) {
        dialog.addButton(R.string.general_good, onClick = ConfirmGoodAction)

        // Each setup creates a new action bound to this fragment.
        dialog.addButton(R.string.general_next, onClick = ConfirmNextAction(fragment))
    }

    class ConfirmNextAction(
        private val fragment: BasketFragment
    ) : () -> Unit {
        override fun invoke() {
            fragment.openCheckout()
        }
    }
}
