package com.foodsoul.data.dto.about

import com.google.gson.annotations.SerializedName

/** The branch's "about" page (shown by PickupView). */
class About(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("phone")
    val phone: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("site")
    val site: String? = null,
    @SerializedName("address")
    val address: String? = null
)
