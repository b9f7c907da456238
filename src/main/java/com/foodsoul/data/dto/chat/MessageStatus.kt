/*
 * The delivery state of a chat message, with Gson names for JSON.
 */
package com.foodsoul.data.dto.chat

import com.google.gson.annotations.SerializedName

enum class MessageStatus {
    @SerializedName("delivered")
    DELIVERED,

    @SerializedName("readed")
    READED
}
