/*
 * Empty callback; OfferChangedDialog uses it as its cancel-button handler.
 */
package app.offers

class OfferChangedNoOp : Function0<Unit> {
    override fun invoke() {}
}
