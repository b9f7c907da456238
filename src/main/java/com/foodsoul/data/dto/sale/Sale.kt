package com.foodsoul.data.dto.sale

import com.foodsoul.data.dto.specialOffers.SpecialOffer

/** A special offer on the sales screen; [isShowDetail] keeps it expanded. */
class Sale(val offer: SpecialOffer) {

    val id: String
        get() = offer.id

    /**
     * Starts false, so each new Sale is shown collapsed.
     */
    var isShowDetail: Boolean = false
}
