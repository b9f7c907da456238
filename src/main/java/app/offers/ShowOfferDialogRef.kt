/*
 * Forwards each special offer it receives to the menu fragment's onSpecialOfferRequested.
 */
package app.offers

import com.foodsoul.data.dto.specialOffers.SpecialOffer

class ShowOfferDialogRef(private val menuFragment: MenuFragment) :
    Function1<SpecialOffer, Unit> {
    override fun invoke(offer: SpecialOffer) {
        menuFragment.onSpecialOfferRequested(offer)
    }
}
