package com.foodsoul.data.dto.chat

import com.google.gson.annotations.SerializedName

/** Ids of the chat messages the client has read. */
class MessageStatusBody(
    @SerializedName("messages_ids")
    val messagesIds: ArrayList<Long>
)
