package com.foodsoul.data.dto.pickup

import com.google.gson.annotations.SerializedName

/** Ordering settings of a pickup point. */
class PickupSettings(
    /** The minimum order sum for pickup here; none means the delivery minimum applies. */
    @SerializedName("min_order_amount")
    val minOrderAmount: Double? = null
)
