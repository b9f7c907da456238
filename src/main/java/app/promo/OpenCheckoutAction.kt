/*
 * Function object that opens checkout on the wrapped basket fragment when invoked.
 */
package app.promo

class OpenCheckoutAction(
    private val fragment: BasketFragment
) : () -> Unit {
    override fun invoke() {
        fragment.openCheckout()
    }
}
