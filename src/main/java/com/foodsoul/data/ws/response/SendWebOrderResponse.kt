package com.foodsoul.data.ws.response

import com.google.gson.annotations.SerializedName

// The answer to an order paid online: the new order's id (for the payment page) and the sum to pay.
class SendWebOrderResponse : BaseResponse<Any>() {

    @SerializedName("sum_to_pay")
    val sumToPay: Double? = null

    /**
     * Stays empty, not null, when the key is missing.
     */
    @SerializedName("order_id")
    val orderId: String = ""
}
