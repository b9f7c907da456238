package com.foodsoul.data.dto.payment

import com.google.gson.annotations.SerializedName

/** A way to pay offered by the branch, or the one an order was paid with. */
class Payment {

    /**
     * When the JSON has no type, this class's no-argument constructor leaves the OFFLINE
     * initializer in place.
     */
    @SerializedName("type")
    val type: PaymentType = PaymentType.OFFLINE

    @SerializedName("status")
    val status: PaymentStatus? = null

    @SerializedName("name")
    val name: String? = null

    /** Google Pay merchant id and gateway. */
    @SerializedName("merchant_id")
    val merchantId: String? = null

    @SerializedName("gateway")
    val gateway: String? = null

    @SerializedName("url_back")
    val urlBack: UrlBack? = null

    val isGooglePay: Boolean
        get() = type == PaymentType.GOOGLE_PAY

    /**
     * Google Pay also counts as online, so OFFLINE is the only type that is not.
     */
    fun isOnlinePay(): Boolean = type == PaymentType.ONLINE || type == PaymentType.GOOGLE_PAY
}
