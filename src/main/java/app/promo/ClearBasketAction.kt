/*
 * Clears the fragment's basket through the cart manager and then records a success event, hiding
 * the keyboard first.
 */
package app.promo

import app.dialog.hideKeyboard
import app.analytics2.BasketEvents
import app.basket.CartManager
class ClearBasketAction(
    private val fragment: BasketFragment
) : () -> Unit {
    override fun invoke() {
        // Skipped when the fragment currently has no view.
        fragment.view?.let { view ->
            view.hideKeyboard()
        }
        CartManager.clearBasket(fragment.basket)
        BasketEvents.onClearBasketSuccess()
    }
}
