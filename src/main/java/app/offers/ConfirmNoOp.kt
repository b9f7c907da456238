/*
 * Empty callback; OfferDialogConfig uses it as its cancel-button handler.
 */
package app.offers

class ConfirmNoOp : Function0<Unit> {
    override fun invoke() {}
}
