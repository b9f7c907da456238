package app.promo

import app.analytics2.BasketEvents
import app.basket.CartManager
import app.dialog.ViewUtils

class PromoRefreshAction(
    private val fragment: BasketFragment
) : () -> Unit {
    override fun invoke() {
        fragment.view?.let { view ->
            ViewUtils.hideKeyboard(view)
        }
        CartManager.reloadBasket(fragment.basket)
        BasketEvents.onClearBasketSuccess()
    }
}
