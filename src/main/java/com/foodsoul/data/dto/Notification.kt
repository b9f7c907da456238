package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName

class Notification(
    @SerializedName("id")
    val id: String? = null
)
