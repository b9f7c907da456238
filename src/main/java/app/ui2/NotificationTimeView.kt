/*
 * Shows a notification lead time, given in minutes, as up to three labeled parts (days, hours and
 * minutes) in three text views inflated from a layout. setTime splits the minutes into these parts
 * and hides the label of any zero part after the leading one.
 */
package app.ui2

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import app.cart.TranslatedStrings
import app.dialog.bindChildView
import app.dialog.setVisibilityState
import com.foodsoul.presentation.base.view.base.BaseTextView
import kz.FoodSoul.AtyrauHutorok.R

class NotificationTimeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val firstLabel: BaseTextView by this.bindChildView(R.id.time_first)
    private val secondLabel: BaseTextView by this.bindChildView(R.id.time_second)
    private val thirdLabel: BaseTextView by this.bindChildView(R.id.time_third)

    init {
        inflate(context, R.layout.item_notification_time, this)
    }

    private fun setVisibilities(show1: Boolean, show2: Boolean, show3: Boolean) {
        firstLabel.setVisibilityState(show1)
        secondLabel.setVisibilityState(show2)
        thirdLabel.setVisibilityState(show3)
    }

    /**
     * Устанавливает время для оповещения в формате "1дн 7ч 10мин" или "1ч 15мин" или "30мин"
     *
     * @param runTime время для оповещения в минутах
     */
    fun setTime(runTime: Int) {
        // Example: 2050 minutes gives 1 day (1440 minutes), and the remaining 610 give 10 hours
        // and 10 minutes; 75 gives 0 days, 1 hour and 15 minutes.
        val days = runTime / 1440
        val hours = (runTime - days * 60 * 24) / 60
        val minutes = runTime - (days * 60 * 24 + hours * 60)
        if (days > 0 || hours > 0) {
            if (days == 0) {
                // Without days, hours lead and the minute label shows only when minutes are
                // non-zero, so 120 shows just "2" with the hour unit.
                setVisibilities(true, minutes > 0, false)
                firstLabel.text = formatWithUnit(hours, R.string.times_hour_abbreviated)
                secondLabel.text = formatWithUnit(minutes, R.string.times_minute_abbreviated)
            } else {
                // With days, hours and minutes each show only if non-zero, so 1440 shows only the
                // day label.
                setVisibilities(true, hours > 0, minutes > 0)
                firstLabel.text = formatWithUnit(days, R.string.times_day_abbreviated)
                secondLabel.text = formatWithUnit(hours, R.string.times_hour_abbreviated)
                thirdLabel.text = formatWithUnit(minutes, R.string.times_minute_abbreviated)
            }
        } else {
            // Under an hour, the number and the unit are split over two labels, so 0 shows as "0"
            // followed by the minute unit.
            setVisibilities(true, true, false)
            firstLabel.text = minutes.toString()
            secondLabel.text =
                TranslatedStrings.getString(R.string.times_minute_abbreviated)
        }
    }

    private fun formatWithUnit(value: Int, unitResId: Int): String =
        "$value ${TranslatedStrings.getString(unitResId)}"
}
