/*
 * Checks a promo-offer response against its offer: when the response has no data or the offer is
 * no longer visible, it shows an attention dialog with a do-nothing cancel button and removes the
 * offer from the menu fragment's basket.
 */
package app.offers

import app.dialog.showAttentionDialog
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.ws.response.GetPromoOfferResponse
import kz.FoodSoul.AtyrauHutorok.R

class OfferPromoCheck(
    private val offer: SpecialOffer,
    private val menuFragment: MenuFragment
) : Function1<GetPromoOfferResponse, Unit> {
    override fun invoke(response: GetPromoOfferResponse) {
        // Either condition alone is enough; a response with data for a visible offer changes
        // nothing.
        when {
            response.data == null || !offer.isItVisible() -> {
                menuFragment.context.showAttentionDialog(
                    resId = R.string.error_promo_was_changed_deleted,
                    builder = OfferChangedDialog()
                )
                menuFragment.basket.removeOffer(offer)
            }
        }
    }
}
