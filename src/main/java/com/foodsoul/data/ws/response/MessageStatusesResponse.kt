package com.foodsoul.data.ws.response

import com.google.gson.annotations.SerializedName

// Per chat message id: whether the server marked it read.
class MessageStatusesResponse : BaseResponse<Any>() {

    /**
     * Keyed by message id as a string, since JSON object keys are strings.
     */
    @SerializedName("statuses")
    val statuses: Map<String, Boolean>? = null
}
