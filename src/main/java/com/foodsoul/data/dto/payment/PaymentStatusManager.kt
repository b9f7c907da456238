/*
 * Checks and translates the payment state of a past order. Online and Google Pay orders still
 * waiting for payment count as waiting.
 */
package com.foodsoul.data.dto.payment

import app.cart.TranslatedStrings
import com.foodsoul.data.dto.history.Order
import kz.FoodSoul.AtyrauHutorok.R

object PaymentStatusManager {

    /** Whether the order is paid online and the payment has not come yet. */
    fun isWaitingForPaymentOrder(order: Order): Boolean =
        order.payment?.isOnlinePay() == true && order.payment.status == PaymentStatus.WAITING_FOR_PAYMENT

    /**
     * Gives the localized label for a status, or an empty string for null.
     */
    fun translate(status: PaymentStatus?): String = when (status) {
        PaymentStatus.WAITING_FOR_PAYMENT -> TranslatedStrings.getString(R.string.payment_status_waiting_for_payment)
        PaymentStatus.PAID -> TranslatedStrings.getString(R.string.payment_status_paid)
        null -> ""
    }
}
