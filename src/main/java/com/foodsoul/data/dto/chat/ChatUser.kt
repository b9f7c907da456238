/*
 * The sender side of a chat message, read from JSON by Gson.
 */
package com.foodsoul.data.dto.chat

import com.google.gson.annotations.SerializedName

enum class ChatUser {
    @SerializedName("client")
    CLIENT,

    @SerializedName("operator")
    OPERATOR
}
