package com.foodsoul.data.dto.cart

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Per-item bonus flags; null when the JSON has no value.
 */
class CartItemBonuses(
    /** Bonuses are accrued for it. */
    @SerializedName("accrual")
    val accrual: Boolean? = null,
    /** Bonuses may pay for it. */
    @SerializedName("withdraw")
    val withdraw: Boolean? = null
) : Serializable
