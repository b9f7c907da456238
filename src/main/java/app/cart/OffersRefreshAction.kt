/*
 * Recomputes which special offers apply to the basket, then passes the valid ones to a callback
 * waiting under sessionKey.
 */
package app.cart

import com.foodsoul.data.dto.specialOffers.SpecialOffer

class OffersRefreshAction(
    private val offers: MutableList<SpecialOffer>,
    private val manager: SpecialOfferManager,
    private val sessionKey: String?
) : Function0<Unit> {

    override fun invoke() {
        // The caller's list is changed in place by adding the basket's promo offers.
        offers.addAll(manager.basket.getPromoWorkOffers(false))
        // Only offers without a validation error are applied
        val validOffers = offers.filter { offer -> manager.validateOffer(offer) == null }
        manager.basket.setSpecialOffers(validOffers.filter { it.isAutomatic })

        manager.applyOffersToFoods()
        manager.basket.removeUnavailableFreeItems(manager.context, manager)
        manager.basket.updateFreeItemOffers(manager, validOffers)

        // Removing the callback makes it run at most once per key. With none waiting, nobody is
        // notified.
        val offersRefresh = manager.pendingCallbacks.remove(sessionKey)
        offersRefresh?.invoke(validOffers)
    }
}
