package com.foodsoul.data.ws.response

import com.google.gson.annotations.SerializedName

// Where the courier carrying the order is now.
class OrderLocationResponse : BaseResponse<OrderLocationResponse.Location>() {

    class Location {

        /**
         * The coordinates come as text and may be null, so parse them before use.
         */
        @SerializedName("latitude")
        val latitude: String? = null

        @SerializedName("longitude")
        val longitude: String? = null
    }
}
