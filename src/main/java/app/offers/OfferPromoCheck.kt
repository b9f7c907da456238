package app.offers

import app.dialog.showAttentionDialogDefaults
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.ws.response.GetPromoOfferResponse
import kz.FoodSoul.AtyrauHutorok.R

class OfferPromoCheck(
    private val offer: SpecialOffer,
    private val menuFragment: MenuFragment
) : Function1<GetPromoOfferResponse, Unit> {
    override fun invoke(response: GetPromoOfferResponse) {
        when {
            response.data == null || !offer.isItVisible() -> {
                showAttentionDialogDefaults(
                    context = menuFragment.context,
                    messageRes = R.string.error_promo_was_changed_deleted,
                    onClose = OfferChangedDialog()
                )
                menuFragment.basket.onOfferUnavailable(offer)
            }
        }
    }
}
