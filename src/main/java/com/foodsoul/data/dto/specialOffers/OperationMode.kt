package com.foodsoul.data.dto.specialOffers

import com.google.gson.annotations.SerializedName

/** Whether an offer only informs, applies by itself, or applies with its promo code. */
enum class OperationMode {
    /**
     * A null operatingMode matches none of isInforming, isAutomatic and isPromo.
     */
    @SerializedName("informing")
    INFORMING,

    @SerializedName("automatic")
    AUTOMATIC,

    @SerializedName("promo")
    PROMO
}
