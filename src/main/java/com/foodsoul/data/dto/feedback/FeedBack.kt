/*
 * A published review parsed from JSON. Every field is optional except id, which defaults to an
 * empty string.
 */
package com.foodsoul.data.dto.feedback

import com.google.gson.annotations.SerializedName
import java.util.Date

/** A published client review. */
class FeedBack(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("date")
    private val date: Date? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("order_number")
    val orderNumber: String? = null,
    @SerializedName("image")
    val image: String? = null,
    @SerializedName("answer")
    val answer: String? = null
) {
    /**
     * date is a private property, so this explicit getter exposes it; it returns null when the
     * review has no date.
     */
    fun getDate(): Date? = date
}
