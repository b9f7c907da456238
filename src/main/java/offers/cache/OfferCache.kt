/*
 * Holds the last saved branch response for the whole process; save and clear replace it, and
 * clearOffersOnlineParameters resets its special offers.
 */
package offers.cache

import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.ws.response.BranchDataResponse

object OfferCache {
    var branchData: BranchDataResponse? = null
        private set

    fun clearOffersOnlineParameters() {
        // Does nothing when no response is saved.
        val data = branchData ?: return
        data.specialOffers?.forEach { offer: SpecialOffer ->
            offer.clearOnlineParameters()
        }
    }

    fun clear() {
        branchData = null
    }

    fun save(branchDataResponse: BranchDataResponse) {
        branchData = branchDataResponse
    }
}
