package com.foodsoul.data.dto.specialOffers

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** What an offer gives ([action]) and what the basket must hold for it ([condition]). */
class SpecialOfferIds(
    @SerializedName("action")
    val action: OfferIds? = null,
    @SerializedName("condition")
    val condition: OfferIds? = null
) : Serializable
