/*
 * Singleton action that records a basket-clear failure event when invoked.
 */
package app.promo

import app.analytics2.BasketEvents

object PromoAcknowledgeAction : () -> Unit {
    override fun invoke() {
        BasketEvents.onClearBasketFailure()
    }
}
