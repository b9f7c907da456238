package com.foodsoul.data.dto.payment

import app.dialog.ResourceStrings
import com.foodsoul.data.dto.history.Order
import kz.FoodSoul.AtyrauHutorok.R

object PaymentStatusManager {

    /** Whether the order is paid online and the payment has not come yet. */
    fun isWaitingForPaymentOrder(order: Order): Boolean =
        order.payment?.isOnlinePay() == true && order.payment.status == PaymentStatus.WAITING_FOR_PAYMENT

    fun translate(status: PaymentStatus?): String = when (status) {
        PaymentStatus.WAITING_FOR_PAYMENT -> ResourceStrings.getString(R.string.payment_status_waiting_for_payment)
        PaymentStatus.PAID -> ResourceStrings.getString(R.string.payment_status_paid)
        null -> ""
    }
}
