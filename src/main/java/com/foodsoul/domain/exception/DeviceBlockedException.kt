package com.foodsoul.domain.exception

// Server error 100: the client is blocked; [userId] is shown to them, [phone] is the number to call about it.
class DeviceBlockedException : Exception() {
    /**
     * Both are set after construction, so either may still be null.
     */
    var userId: String? = null
    var phone: String? = null
}
