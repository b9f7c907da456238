package com.foodsoul.data.dto.chat

import com.google.gson.annotations.SerializedName
import java.util.Date

/** A support chat message. */
class Message(
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("from")
    val from: ChatUser? = null,
    @SerializedName("date")
    val date: Date = Date(),
    status: MessageStatus? = null
) {
    @SerializedName("status")
    var status: MessageStatus? = status
        private set

    fun setReadedStatus() {
        status = MessageStatus.READED
    }

    fun clone(): Message = Message(id, from, date, status)
}
