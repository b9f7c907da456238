package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.history.Order
import com.google.gson.annotations.SerializedName

// A page of the client's orders, or the one order asked for by id.
class OrderHistoryResponse : BaseResponse<Any>() {

    /**
     * Holds a single order when one was asked for by id.
     */
    @SerializedName("orders")
    val orders: List<Order>? = null
}
