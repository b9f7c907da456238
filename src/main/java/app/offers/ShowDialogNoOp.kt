/*
 * Empty callback; DismissDialogEmpty uses it as its cancel-button handler.
 */
package app.offers

class ShowDialogNoOp : Function0<Unit> {
    override fun invoke() {}
}
