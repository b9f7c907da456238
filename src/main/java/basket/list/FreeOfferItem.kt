/*
 * Wraps a free-item SpecialOffer as a basket row, taking its hash from the offer.
 */
package basket.list

import app.ui.diff.DiffItem
import com.foodsoul.data.dto.specialOffers.SpecialOffer

class FreeOfferItem(
    override val diffId: Int,
    val specialOffer: SpecialOffer
) : DiffItem {
    override val hash: Int
        get() = specialOffer.hash
}
