/*
 * Looks up the offer for a promo code, sent as "promo_code", through the main API and returns the
 * parsed response body.
 */
package api.command

import com.foodsoul.data.ws.response.GetPromoOfferResponse
import com.google.gson.JsonObject

internal class GetPromoOfferCommand(private val promoCode: String) :
    BaseCommand<GetPromoOfferResponse>(GetPromoOfferResponse::class.java) {
    override fun execute(): GetPromoOfferResponse {
        val requestParams = JsonObject().apply {
            addProperty("promo_code", promoCode)
        }
        return api.getPromoOffer(requestParams).execute().body()!!
    }

}
