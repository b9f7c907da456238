package com.foodsoul.data.dto.feedback

import com.google.gson.annotations.SerializedName
import java.util.Date

/** A published client review. */
class FeedBack(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("date")
    private val date: Date? = null
) {
    fun getDate(): Date? = date
}
