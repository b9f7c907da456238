/*
 * A phone number with its format id; number defaults to an empty string.
 */
package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName

data class PhoneInfo(
    @SerializedName("format_id")
    val formatId: String? = null,
    @SerializedName("number")
    val number: String = ""
)
