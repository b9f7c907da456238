/*
 * Enables the keyed dialog button while the view has any selected item and disables it when it has
 * none. This is skipped while no dialog is held.
 */
package app.cart

import app.specialoffer.FreeItemsView
import com.foodsoul.presentation.base.bottomDialog.BottomDialog
import java.util.concurrent.atomic.AtomicReference

internal class UpdateDialogSelectionAction(
    private val selection: FreeItemsView,
    private val dialogRef: AtomicReference<BottomDialog?>,
    private val key: String?
) : Function0<Unit> {
    override fun invoke() {
        val selectedItems = selection.selectedItems
        dialogRef.get()?.setButtonEnabled(!selectedItems.isEmpty(), key)
    }
}
