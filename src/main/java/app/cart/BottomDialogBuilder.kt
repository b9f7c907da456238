/*
 * Fills a dialog builder with two translated buttons. One adds every item selected in the
 * free-items view to the offer manager's basket; the other cancels.
 */
package app.cart

import app.dialog2.DialogBuilder
import app.dialog2.addTitledButton
import app.specialoffer.FreeItemsView
import kz.FoodSoul.AtyrauHutorok.R

internal class BottomDialogBuilder(
    private val key: String?,
    private val selection: FreeItemsView,
    private val manager: SpecialOfferManager
) : Function1<DialogBuilder, Unit> {
    override fun invoke(builder: DialogBuilder) {
        builder.addTitledButton(
            TranslatedStrings.getString(R.string.menu_add),
            key,
            onClick = AddSelectedItemsAction(selection, manager)
        )
        builder.addTitledButton(TranslatedStrings.getString(R.string.general_cancel), onClick = CancelAction)
    }

    internal class AddSelectedItemsAction(
        private val selection: FreeItemsView,
        private val manager: SpecialOfferManager
    ) : Function0<Unit> {
        override fun invoke() {
            // Each item goes in as its clone. An empty selection adds nothing.
            for (item in selection.selectedItems) {
                manager.basket.addItem(item.clone())
            }
        }
    }

    /**
     * The cancel button's handler runs no code of its own.
     */
    object CancelAction : Function0<Unit> {
        override fun invoke() {
        }
    }
}
