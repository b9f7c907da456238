package com.foodsoul.data.dto.feedback

import com.google.gson.annotations.SerializedName
import java.util.Date

/** An order the client may review. */
class OrderFeedback(
    @SerializedName("order_id")
    val orderId: String = "",
    @SerializedName("number")
    val number: String = "",
    @SerializedName("date")
    val date: Date = Date()
)
