/*
 * Wraps a basket fragment so its promo offer handling can be passed around as a plain function
 * value.
 */
package app.promo

import com.foodsoul.data.ws.response.GetPromoOfferResponse

/** Bound reference to [BasketFragment.handlePromoOfferResponse]. */
class PromoOfferResponseHandler(
    private val fragment: BasketFragment
) : (GetPromoOfferResponse) -> Unit {
    /**
     * Forwards the response unchanged and keeps no state of its own.
     */
    override fun invoke(response: GetPromoOfferResponse) {
        fragment.handlePromoOfferResponse(response)
    }
}
