package com.foodsoul.data.dto.history

import com.google.gson.annotations.SerializedName

/** A special offer as applied to a past order. */
class HistorySpecialOffer(
    /** The offer type as the server names it (see SpecialOfferType). */
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("discount")
    val discount: Discount? = null
) {
    /**
     * amount is money or a percent according to type; count stays a string as the server sends it.
     */
    class Discount(
        @SerializedName("amount")
        val amount: Double? = null,
        /** Number of pieces discounted. */
        @SerializedName("count")
        val count: String? = null,
        @SerializedName("type")
        val type: HistoryDiscountType? = null
    )
}
