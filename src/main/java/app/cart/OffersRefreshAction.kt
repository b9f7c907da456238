package app.cart

import com.foodsoul.data.dto.specialOffers.SpecialOffer

class OffersRefreshAction(
    private val offers: MutableList<SpecialOffer>,
    private val manager: SpecialOfferManager,
    private val sessionKey: String?
) : Function0<Unit> {

    override fun invoke() {
        offers.addAll(manager.offerChecker.getPromoWorkOffers(false))
        // Only offers without a validation error are applied
        val validOffers = offers.filter { offer -> manager.validateOffer(offer) == null }
        manager.offerChecker.specialOffers = validOffers.filter { it.isAutomatic }

        manager.applyOffersToFoods()
        manager.offerChecker.removeUnavailableFreeItems(manager.context, manager)
        manager.offerChecker.updateFreeItemOffers(manager, validOffers)

        val offersRefresh = manager.pendingCallbacks.remove(sessionKey)
        offersRefresh?.invoke(validOffers)
    }
}
