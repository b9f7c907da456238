package app.offers.branch

import android.os.Handler
import android.os.Looper
import api.command.GetOrderHistoryCommand
import app.callbacks.ResultHandler
import app.cart.TranslatedStrings
import app.dialog.showAttentionResource
import app.dialog.showAttentionText
import app.dialog2.addButton
import app.dialog2.addCancelButton
import app.dialog2.addOkButton
import com.foodsoul.data.dto.payment.D3S
import com.foodsoul.data.dto.payment.PaymentStatusManager
import com.foodsoul.data.ws.response.OrderHistoryResponse
import com.foodsoul.presentation.feature.main.activity.MainActivity
import controller.FoodSoulController
import kz.FoodSoul.AtyrauHutorok.R

/**
 * What follows sending an order: the result message, the retry prompts, and the check of an online
 * payment with the server (the order's payment status) once the payment page reports success.
 */
class PayUseCase(private val foodSoulController: FoodSoulController) {

    interface Callback {
        /** The check ended: success means the payment is still being processed and should be checked again. */
        fun onResult(success: Boolean, orderId: String)
        /** The payment is over: paid (true) or not (false). */
        fun onFinished(success: Boolean)
        fun onStart()
        fun onProgress()
        fun onHide()
        fun onD3S(d3S: D3S)
    }

    /**
     * Delayed results are posted to the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val callbacks = mutableMapOf<String, Callback>()
    private val attempts = mutableMapOf<String, Int>()

    /** Asks the server whether the order is paid; while it waits for the money, asks again a few times. */
    fun startPayment(key: String, orderId: String, callback: Callback) {
        // One callback per key: starting again under the same key replaces the earlier callback.
        callbacks[key] = callback
        callback.onStart()
        val result = ResultHandler<OrderHistoryResponse>()
        result.setOnError {
            // The count is dropped, so the next check of this order starts again from zero.
            attempts.remove(orderId)
            callback.onResult(false, orderId)
        }
        result.setOnSuccess { response ->
            val order = response.orders?.firstOrNull { it.id == orderId }
            when {
                order == null -> {
                    attempts.remove(orderId)
                    callback.onResult(false, orderId)
                }
                // Any status other than waiting ends the payment as paid.
                !PaymentStatusManager.isWaitingForPaymentOrder(order) -> finishPayment(true, orderId)
                (attempts[orderId] ?: 0) < MAX_CHECKS -> {
                    attempts[orderId] = (attempts[orderId] ?: 0) + 1
                    handler.postDelayed({ callback.onResult(true, orderId) }, CHECK_DELAY_MS)
                }
                else -> finishPayment(false, orderId)
            }
        }
        callback.onProgress()
        foodSoulController.execute(GetOrderHistoryCommand(orderId), result)
    }

    /** Ends the payment of the order (of every payment under way when the id is unknown) and says how it went. */
    fun finishPayment(success: Boolean, orderId: String?) {
        if (orderId == null) attempts.clear() else attempts.remove(orderId)
        // Copied and cleared before the calls, so a callback that starts a new payment keeps its
        // entry and is not finished here.
        val finished = callbacks.values.toList()
        callbacks.clear()
        // Every waiting callback is finished, whatever order it was waiting on.
        finished.forEach { it.onFinished(success) }
        if (success) {
            MainActivity.get()?.showAttentionResource(R.string.payment_status_paid) { addOkButton { } }
        }
    }

    /** The payment failed: offers to try again. */
    fun retryPayment(retry: () -> Unit) {
        MainActivity.get()?.showAttentionResource(R.string.personal_info_payment_retry) {
            addButton(R.string.general_repeat) { retry() }
            addCancelButton { }
        }
    }

    /** The order could not be sent for want of a connection: offers to send it again. */
    fun showNoInternetRetry(retry: () -> Unit) {
        MainActivity.get()?.showAttentionResource(R.string.error_no_internet) {
            addButton(R.string.general_repeat) { retry() }
            addCancelButton { }
        }
    }

    /** The server refused the order. */
    fun showOrderError() {
        MainActivity.get()?.showAttentionResource(R.string.personal_info_order_error) { addOkButton { } }
    }

    /** The order is accepted: shows the server's message about it (or a plain "sent"). */
    fun showResult(isPaid: Boolean, message: String?) {
        // A blank server message is treated like none.
        val text = message?.takeIf { it.isNotBlank() }
            ?: TranslatedStrings.getString(if (isPaid) R.string.payment_status_paid else R.string.personal_info_order_sent)
        MainActivity.get()?.showAttentionText(text) { addOkButton { } }
    }

    private companion object {
        const val MAX_CHECKS = 5
        const val CHECK_DELAY_MS = 2000L
    }
}
