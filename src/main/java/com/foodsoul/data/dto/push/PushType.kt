package com.foodsoul.data.dto.push

/** The kind of a push notification (the "type" the server sends with it). */
enum class PushType {
    /**
     * There is no SerializedName here, so renaming a constant changes its name() string.
     */
    ORDER_STATUS,
    FEEDBACK,
    CHAT,
    BONUSES,
    SPECIAL_OFFER,
    NOTIFICATION
}
