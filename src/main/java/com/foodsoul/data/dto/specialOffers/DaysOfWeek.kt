package com.foodsoul.data.dto.specialOffers

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Days an offer works on, "1" (Monday) to "7" (Sunday). */
data class DaysOfWeek(
    @SerializedName("days")
    val days: List<String>? = null
) : Serializable
