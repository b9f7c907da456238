/*
 * Turns the status string of an Order into an OrderStatus value, a display color, a translated
 * label and countdown checks. Each method matches the raw string itself, except isInProgress,
 * which goes through getOrderStatus. The "not_processed" status is split into not-paid and
 * not-processed by PaymentStatusManager in getOrderStatus and getStatusText, but not in
 * getStatusTextFromCode, which gets only the code. Unrecognized strings fall back to the
 * not-processed value or label.
 */
package app.cart

import android.content.Context
import app.dialog.getColorCompat
import app.order.countdown.OrderCountdownTimer
import app.prefs.SettingsPreferences
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.dto.history.OrderStatus
import com.foodsoul.data.dto.payment.PaymentStatusManager
import kz.FoodSoul.AtyrauHutorok.R

/**
 * Хелпер для работы со статусами заказов.
 */
object OrderStatusHelper {

    /**
     * Получает [OrderStatus] из статуса заказа.
     */
    fun getOrderStatus(order: Order): OrderStatus {
        // A null or unrecognized status maps to STATUS_NOT_PROCESSED, so the result is always an
        // enum value.
        return when (order.status) {
            "not_processed" -> if (PaymentStatusManager.isWaitingForPaymentOrder(order)) OrderStatus.STATUS_NOT_PAID else OrderStatus.STATUS_NOT_PROCESSED
            "confirmed" -> OrderStatus.STATUS_CONFIRMED
            "in_kitchen" -> OrderStatus.STATUS_IN_KITCHEN
            "creation" -> OrderStatus.STATUS_CREATION
            "in_transit" -> OrderStatus.STATUS_IN_TRANSIT
            "done" -> OrderStatus.STATUS_IN_DONE
            "cooked" -> OrderStatus.STATUS_IN_COOKED
            "assembly" -> OrderStatus.STATUS_IN_ASSEMBLY
            "canceled" -> OrderStatus.STATUS_CANCELED
            "wait_to_kitchen" -> OrderStatus.STATUS_WAIT_TO_KITCHEN
            "part_refund" -> OrderStatus.STATUS_PART_REFUND
            "wait_remade" -> OrderStatus.STATUS_IN_WAIT_REMADE
            "ready_to_transit" -> OrderStatus.STATUS_IN_READY_TO_TRANSIT
            else -> OrderStatus.STATUS_NOT_PROCESSED
        }
    }

    /**
     * Получает цвет статуса заказа.
     */
    fun getStatusColor(context: Context, order: Order): Int {
        // Without this check an empty string would reach the else branch below and show green.
        if (order.status.isNullOrEmpty()) return context.getColorCompat(R.color.grey)

        // Only "canceled" is red; every other status, unknown ones included, is green.
        return when (order.status) {
            "not_processed" -> context.getColorCompat(R.color.grey)
            "canceled" -> context.getColorCompat(R.color.pinkish_red)
            else -> context.getColorCompat(R.color.pea_green)
        }
    }


    /**
     * Проверяет, запущен ли таймер обратного отсчёта.
     */
    fun isTimerRunning(order: Order): Boolean {
        // Таймер запущен, только если есть данные и статус не "not_processed", не "canceled" и не "done"
        return order.minutesToDone != null && 
               order.timestampCountdown != null &&
               order.status !in listOf("not_processed", "canceled", "done")
    }

    /**
     * Проверяет, что значение таймера обратного отсчёта заказа не меньше 1000.
     */
    fun hasTimeLeft(order: Order): Boolean {
        // With the countdown setting off no order has time left, whatever its status.
        if (!SettingsPreferences.isOrderCountdownEnabled()) return false
        if (order.status.isNullOrEmpty()) return false

        // These statuses never have time left, even if a countdown value exists.
        return when (order.status) {
            "not_processed", "canceled", "done" -> false
            else -> {
                val remaining = OrderCountdownTimer.millisLeft(order)
                // A remainder of 999 counts as no time left; 1000 or more counts as time left.
                remaining >= 1000L
            }
        }
    }

    /**
     * Получает текстовое описание статуса заказа.
     */
    fun getStatusText(order: Order): String {
        // Если статус пустой, показываем пустую строку
        if (order.status.isNullOrEmpty()) {
            return ""
        }
        
        // An unrecognized status shows the not-processed label rather than nothing.
        val statusResId = when (order.status) {
            "not_processed" -> if (PaymentStatusManager.isWaitingForPaymentOrder(order)) R.string.history_details_not_paid else R.string.order_status_not_processed
            "confirmed" -> R.string.order_status_confirmed
            "in_kitchen" -> R.string.order_status_in_kitchen
            "creation" -> R.string.order_status_creation
            "in_transit" -> R.string.order_status_in_transit
            "done" -> R.string.order_status_done
            "cooked" -> R.string.order_status_cooked
            "assembly" -> R.string.order_status_assembly
            "canceled" -> R.string.order_status_canceled
            "wait_to_kitchen" -> R.string.order_status_wait_to_kitchen
            "part_refund" -> R.string.order_status_part_refund
            "wait_remade" -> R.string.order_status_wait_remade
            "ready_to_transit" -> R.string.order_status_ready_to_transit
            else -> R.string.order_status_not_processed
        }
        // The label is looked up by resource id through TranslatedStrings, not through a Context.
        return TranslatedStrings.getString(statusResId)
    }

    /**
     * Получает текстовое описание статуса заказа по коду статуса.
     */
    fun getStatusTextFromCode(status: String): String {
        if (status.isEmpty()) return ""
        
        // With no Order there is no payment check, so "not_processed" always gets the
        // not-processed label, never the not-paid one.
        val statusResId = when (status) {
            "not_processed" -> R.string.order_status_not_processed
            "confirmed" -> R.string.order_status_confirmed
            "in_kitchen" -> R.string.order_status_in_kitchen
            "creation" -> R.string.order_status_creation
            "in_transit" -> R.string.order_status_in_transit
            "done" -> R.string.order_status_done
            "cooked" -> R.string.order_status_cooked
            "assembly" -> R.string.order_status_assembly
            "canceled" -> R.string.order_status_canceled
            "wait_to_kitchen" -> R.string.order_status_wait_to_kitchen
            "part_refund" -> R.string.order_status_part_refund
            "wait_remade" -> R.string.order_status_wait_remade
            "ready_to_transit" -> R.string.order_status_ready_to_transit
            else -> R.string.order_status_not_processed
        }
        return TranslatedStrings.getString(statusResId)
    }

    /**
     * Проверяет, находится ли заказ в процессе выполнения.
     */
    fun isInProgress(order: Order): Boolean {
        // Going through getOrderStatus means unknown statuses count as not in progress.
        val orderStatus = getOrderStatus(order)
        return when (orderStatus) {

            // STATUS_NOT_PAID is not listed, so an unpaid not_processed order counts as in
            // progress.
            OrderStatus.STATUS_NOT_PROCESSED,
            OrderStatus.STATUS_CANCELED,
            OrderStatus.STATUS_IN_DONE -> false
            else -> true
        }
    }

}
