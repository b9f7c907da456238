package com.foodsoul.data.ws.response

import com.google.gson.annotations.SerializedName

// The answer to a cash order: what the client pays and the message to show after ordering.
class SendOrderResponse : BaseResponse<Any>() {

    /**
     * Null when the key is missing, which is not the same as a sum of zero.
     */
    @SerializedName("sum_to_pay")
    val sumToPay: Double? = null

    @SerializedName("message")
    val messageSettings: String? = null
}
