package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.feedback.FeedBack
import com.google.gson.annotations.SerializedName

// A page of published feedback (all clients' or the client's own).
class FeedBackResponse : BaseResponse<Any>() {

    /**
     * The list sits under "feedbacks", not in data.
     */
    @SerializedName("feedbacks")
    val feedBacks: List<FeedBack>? = null
}
