/*
 * A support chat message. Outside code can change its status only through setReadedStatus, which
 * marks it read. clone copies the message into a new instance with the same fields.
 */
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
    status: MessageStatus? = null,
    @SerializedName("text")
    val text: String? = null,
    // The path or address of an attached picture
    @SerializedName("image")
    val image: String? = null
) {
    @SerializedName("status")
    var status: MessageStatus? = status
        private set

    fun setReadedStatus() {
        status = MessageStatus.READED
    }

    /**
     * The Date is passed by reference, so the copy shares the Date object with the original.
     */
    fun clone(): Message = Message(id, from, date, status, text, image)
}
