/*
 * Gson fills the private list from the "notifications" key, and callers read it through a property
 * that is never null.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.Notification
import com.google.gson.annotations.SerializedName

// A page of the client's notifications.
class NotificationResponse : BaseResponse<Any>() {

    @SerializedName("notifications")
    private val notificationList: List<Notification>? = null

    /**
     * A missing or null "notifications" key reads as an empty list.
     */
    val notifications: List<Notification>
        get() = notificationList.orEmpty()
}
