/*
 * Counts down an order's remaining preparation time once per second, passing formatted text and a
 * more-than-a-day flag to an optional tick callback and calling an optional finish callback at the
 * end.
 */
package app.order.countdown

import android.os.CountDownTimer
import app.orders.DurationFormatter
import app.util.CalendarProvider
import com.foodsoul.data.dto.history.Order

class OrderCountdownTimer(
    order: Order
) : CountDownTimer(millisLeft(order), 1000L) {

    private var onFinishListener: (() -> Unit)? = null
    private var onTickListener: ((String, Boolean) -> Unit)? = null

    override fun onTick(millisUntilFinished: Long) {
        val formattedTime =  DurationFormatter.formatMillis(millisUntilFinished)
        // more than one day left
        val allowShowDays = millisUntilFinished > 86400000L
        onTickListener?.invoke(formattedTime, allowShowDays)
    }

    fun setOnFinishListener(listener: (() -> Unit)?) {
        onFinishListener = listener
    }

    fun setOnTickListener(listener: ((String, Boolean) -> Unit)?) {
        onTickListener = listener
    }

    override fun onFinish() {
        onFinishListener?.invoke()
    }

    companion object {

        fun millisLeft(order: Order): Long {
            // A missing or unparsable timestamp or minute count yields 0.
            val timeStamp = order.timestampCountdown ?: return 0L
            val minutesToDone = order.minutesToDone ?: return 0L
            val start: Long
            val minutes: Long
            try {
                // The timestamp is in seconds, so it is scaled to milliseconds.
                start = timeStamp.toLong() * 1000
                minutes = minutesToDone.toLong()
            } catch (exception: NumberFormatException) {
                return 0L
            }
            val duration = minutes * 60 * 1000
            // Duration minus time elapsed since start: 30 minutes with 10 elapsed leaves 1,200,000
            // ms; an overdue order gives a negative value.
            return (duration - (CalendarProvider.now().timeInMillis - start))
        }
    }
}
