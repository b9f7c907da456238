/*
 * A notification as Gson reads it: id, title, text and a Date, all nullable and null when absent.
 */
package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName
import java.util.Date

class Notification(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("date")
    val date: Date? = null
)
