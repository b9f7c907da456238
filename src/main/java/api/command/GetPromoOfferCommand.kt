package api.command

import com.foodsoul.data.ws.response.GetPromoOfferResponse
import fa.m_2

internal class GetPromoOfferCommand(private val promoCode: String) :
    BaseCommand<GetPromoOfferResponse>(GetPromoOfferResponse::class.java) {
    override fun execute(): GetPromoOfferResponse {
        val requestParams = m_2().apply {
            v("promo_code", promoCode)
        }
        return api.getPromoOffer(requestParams).b().a()!!
    }

}
