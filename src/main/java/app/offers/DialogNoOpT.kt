/*
 * Empty callback; DialogStubT uses it as its cancel-button handler.
 */
package app.offers

class DialogNoOpT : Function0<Unit> {
    override fun invoke() {}
}
