package com.foodsoul.data.dto.cart

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** How an item takes part in the basket's sums. */
class CartSettings(
    /** Special offers may discount it. */
    @SerializedName("discount")
    val discount: Boolean = true,
    /** Its modifiers are paid once per piece, not once per line. */
    @SerializedName("modifiers_multiplier")
    val modifiersMultiplier: Boolean = true,
    /** It counts towards the free delivery sum. */
    @SerializedName("free_delivery")
    val freeDelivery: Boolean = true,
    /** It counts towards the minimum order sum. */
    @SerializedName("minimum_sum")
    val minimumSum: Boolean = true
) : Serializable
