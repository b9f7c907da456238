/*
 * An order's payment state as the server names it.
 */
package com.foodsoul.data.dto.payment

import com.google.gson.annotations.SerializedName

enum class PaymentStatus {
    @SerializedName("waiting_for_payment")
    WAITING_FOR_PAYMENT,

    @SerializedName("paid")
    PAID
}
