package com.foodsoul.data.dto.bonuses

import com.google.gson.annotations.SerializedName

/** One line of the client's bonus history (shown by BonusItemView). */
class BonusReport(
    // The id the next page starts after (last_receive_id)
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("type")
    val type: BonusType? = null,
    // Accrued when positive, withdrawn when negative
    @SerializedName("amount")
    val amount: Double = 0.0,
    @SerializedName("date")
    val date: String? = null,
    @SerializedName("comment")
    val comment: String? = null,
    @SerializedName("order_number")
    val orderNumber: String? = null
)
