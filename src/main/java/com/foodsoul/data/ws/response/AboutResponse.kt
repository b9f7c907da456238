package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.about.About
import com.google.gson.annotations.SerializedName

// The chain's "about" page: contacts, pickup info, schedule.
class AboutResponse : BaseResponse<Any>() {

    /**
     * The payload sits under its own key next to the envelope, not in data.
     */
    @SerializedName("about")
    val about: About? = null
}
