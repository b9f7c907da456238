package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.geolocation.GeoProtocol
import com.google.gson.annotations.SerializedName

// How to ask the chain's geocoder for an address by coordinates (reverse) and by text (search).
class GeocodingProtocolResponse : BaseResponse<Any>() {

    /**
     * Null when the key is missing; either protocol inside may be null on its own.
     */
    @SerializedName("protocols")
    val protocols: Data? = null

    class Data {

        @SerializedName("reverse")
        val reverse: GeoProtocol? = null

        @SerializedName("search")
        val search: GeoProtocol? = null
    }
}
