/*
 * Empty callback; DialogStubR uses it as its cancel-button handler.
 */
package app.offers

class DialogNoOpR : Function0<Unit> {
    override fun invoke() {}
}
