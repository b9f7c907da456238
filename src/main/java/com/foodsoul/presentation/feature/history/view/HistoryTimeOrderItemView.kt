package com.foodsoul.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import app.cart.TranslatedStrings
import app.order.countdown.OrderCountdownTimer
import app.orders.DurationFormatter
import com.foodsoul.data.dto.history.Order
import kz.FoodSoul.AtyrauHutorok.R

/**
 * An order card with the live countdown to "ready". When the countdown ends, the row at [position]
 * is redrawn through updateItem, and the adapter then shows the order as a plain card.
 */
class HistoryTimeOrderItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HistoryOrderItemView(context, attrs) {

    private var order: Order? = null
    private var updateItem: ((Int) -> Unit)? = null
    private var position = -1
    private var timer: OrderCountdownTimer? = null

    fun bind(order: Order, onClick: () -> Unit, updateItem: (Int) -> Unit, position: Int) {
        // The base keeps its order private, so this class stores its own copy for the countdown.
        bind(order, onClick)
        this.order = order
        this.updateItem = updateItem
        this.position = position
        // Cancels the timer of the order this recycled row showed before.
        startCountdown()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // a row scrolled back into view without being bound again keeps counting
        if (timer == null && order != null) startCountdown()
    }

    override fun onDetachedFromWindow() {
        // Stops ticking into a row that is off screen. onAttachedToWindow starts it again.
        stopCountdown()
        super.onDetachedFromWindow()
    }

    private fun startCountdown() {
        stopCountdown()
        val current = order ?: return
        val readyIn = TranslatedStrings.getString(R.string.history_order_ready_in)
        // Filled at once, so the text is not blank until the first tick.
        countdownView.text = readyIn.format(DurationFormatter.formatMillis(OrderCountdownTimer.millisLeft(current)))
        countdownView.visibility = VISIBLE
        timer = OrderCountdownTimer(current).apply {
            setOnTickListener { time, _ -> countdownView.text = readyIn.format(time) }
            setOnFinishListener {
                // Cleared first, so a later attach starts a fresh countdown. The row is redrawn
                // only if a position was bound.
                timer = null
                countdownView.visibility = GONE
                if (position >= 0) updateItem?.invoke(position)
            }
            start()
        }
    }

    private fun stopCountdown() {
        timer?.cancel()
        timer = null
    }
}
