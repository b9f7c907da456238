/*
 * When invoked, asks the menu fragment to show its pickup dialog, passing false.
 */
package app.offers

class OfferReloader(private val menuFragment: MenuFragment) :
    Function0<Unit> {
    override fun invoke() {
        menuFragment.showPickupDialog(false)
    }
}
