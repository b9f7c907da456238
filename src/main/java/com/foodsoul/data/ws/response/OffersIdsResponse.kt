package com.foodsoul.data.ws.response

import com.google.gson.annotations.SerializedName

// Per special offer id: "true" when the server accepts the offer for this client, else "false".
class OffersIdsResponse : BaseResponse<Any>() {

    /**
     * The values stay strings and are not parsed as booleans, so compare them as text.
     */
    @SerializedName("array")
    val array: Map<String, String>? = null
}
