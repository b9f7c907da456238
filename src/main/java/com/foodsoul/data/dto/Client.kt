/*
 * The client profile as Gson reads it. Every value is nullable with a null default, and gender and
 * phone are nested objects.
 */
package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName

class Client(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("balance")
    val balance: Double? = null,
    @SerializedName("date_of_birth")
    val dateOfBirth: String? = null,
    @SerializedName("gender")
    val gender: Gender? = null,
    @SerializedName("phone")
    val phone: PhoneInfo? = null,
    @SerializedName("referral_code")
    val referralCode: String? = null
)
