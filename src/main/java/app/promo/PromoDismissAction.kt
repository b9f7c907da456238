package app.promo

class PromoDismissAction(
    private val fragment: BasketFragment
) : () -> Unit {
    override fun invoke() {
        fragment.openCheckout()
    }
}
