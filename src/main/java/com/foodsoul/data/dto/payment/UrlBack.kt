package com.foodsoul.data.dto.payment

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Where the payment page returns to (read by FoodSoulWebView): the page reached after paying, and after a failure. */
class UrlBack(
    @SerializedName("success")
    val success: String? = null,
    @SerializedName("fail")
    val fail: String? = null
) : Serializable
