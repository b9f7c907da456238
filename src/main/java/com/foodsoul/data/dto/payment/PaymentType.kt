package com.foodsoul.data.dto.payment

import com.google.gson.annotations.SerializedName

enum class PaymentType {
    /** Cash or card to the courier. */
    @SerializedName("offline")
    OFFLINE,

    /** On the payment web page. */
    @SerializedName("online")
    ONLINE,

    /**
     * Payment.isOnlinePay counts this as online, together with ONLINE.
     */
    @SerializedName("google_pay")
    GOOGLE_PAY
}
