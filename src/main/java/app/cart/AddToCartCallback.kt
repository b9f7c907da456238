/*
 * Closes the bottom dialog held in the shared reference, then opens the modifiers cart screen for
 * a clone of the picked item.
 */
package app.cart

import app.dialog.ResourceStrings
import app.navigation.ScreenRegistry
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.presentation.base.bottomDialog.BottomDialog
import java.util.concurrent.atomic.AtomicReference
import app.dialog.getRouter

internal class AddToCartCallback(private val dialogRef: AtomicReference<BottomDialog?>) : Function1<CartItem, Unit> {
    override fun invoke(cartItem: CartItem) {
        val bottomDialog = dialogRef.get()
        // The reference must already hold the dialog when an item is picked, or this throws.
        bottomDialog!!.close()
        getRouter().navigateTo(ScreenRegistry.modifiersCartScreen(cartItem.clone()), false)
    }
}
