/*
 * Provides time-of-day helpers that work in milliseconds since midnight. Period checks convert a
 * calendar's hour and minute, then compare the result against each period's begin and end, with
 * the begin optionally moved later by the configured offset. Other helpers parse "HH:mm" strings
 * to milliseconds, round a calendar to a five-minute step, and format times as zero-padded
 * "HH:mm".
 */
package app.util

import app.cart.TimeOffsetSettings
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.SimpleTime
import com.foodsoul.data.dto.delivery.TimePeriod
import java.util.Calendar

object TimeUtils {
    private val timeFormatter by lazy {
        DateFormatProvider("HH:mm")
    }

    private fun isInPeriod(
        period: TimePeriod,
        hours: Int,
        minutes: Int,
        useOffset: Boolean,
        allowMidnightStart: Boolean,
    ): Boolean {
        // Seconds are dropped and both bounds are inclusive. With a 30-minute offset, a
        // 10:00–22:00 period admits 10:30 but not 10:15.
        val currentMillis = hours * 60L * 60L * 1000L + minutes * 60L * 1000L
        return if (useOffset) {
            val validOffsetMillis = TimeOffsetSettings.getOffsetMinutes().let { it * 60 * 1000 }
            // When allowMidnightStart is set, a period beginning exactly at "00:00" skips the
            // offset.
            val startOffsetMillis = if (allowMidnightStart && period.beginString == "00:00") 0 else validOffsetMillis
            currentMillis in period.begin + startOffsetMillis..period.end
        } else {
            currentMillis in period.begin..period.end
        }
    }

    fun isNowInPeriods(periods: List<TimePeriod>?): Boolean {
        // A null list gives false, and so does an empty one.
        if (periods == null) return false
        return isInAnyPeriod(periods, CalendarProvider.now())
    }

    fun isInAnyPeriod(
        periods: List<TimePeriod>,
        calendar: Calendar,
        useOffset: Boolean = false,
        allowMidnightStart: Boolean = false,
    ): Boolean {
        val hours = calendar.get(Calendar.HOUR_OF_DAY)
        val minutes = calendar.get(Calendar.MINUTE)
        return periods.any { isInPeriod(it, hours, minutes, useOffset, allowMidnightStart) }
    }

    fun parseTimeMillis(time: String): Long {
        return try {
            val timeParts = time.split(":")
            // Only the first two colon-separated parts are read, so "09:30" gives 34,200,000.
            // Missing parts or non-numbers are logged and give 0.
            val (hours, minutes) = (timeParts[0].toInt() to timeParts[1].toInt())

            hours * 60L * 60L * 1000L + minutes * 60L * 1000L
        } catch (exception: Exception) {
            CrashlyticsManager.logThrowable(exception)
            0L
        }
    }

    fun roundToStep(calendar: Calendar, roundDown: Boolean = false): SimpleTime {
        val initialMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        val step = 5L
        val roundUpStep = 5

        val possibleTime = initialMinutes / step

        // This is true when the minute of day is already a multiple of five, and the calendar is
        // then returned as is. For example, 10:07 is 607 minutes, or 121 whole steps; rounding up
        // gives 610 (10:10) and rounding down gives 605 (10:05).
        val isRoundDown = possibleTime.toDouble() == initialMinutes.toDouble() / step
        val getTo = if (!isRoundDown) {
            val resultMinutes = if (roundDown) possibleTime * step else possibleTime * step + roundUpStep
            CalendarProvider.fromMillis(resultMinutes * 60L * 1000)
        } else {
            calendar
        }

        return SimpleTime(
            getTo.get(Calendar.HOUR_OF_DAY),
            getTo.get(Calendar.MINUTE),
        )
    }

    fun formatCalendarTime(calendar: Calendar): String {
        val hour = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY))
        val minutes = String.format("%02d", calendar.get(Calendar.MINUTE))
        return "$hour:$minutes"
    }

    fun formatSimpleTime(time: SimpleTime): String {
        val hour = String.format("%02d", time.hours)
        val minutes = String.format("%02d", time.minutes)
        return "$hour:$minutes"
    }
}
