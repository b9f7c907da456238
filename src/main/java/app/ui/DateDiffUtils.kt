package app.ui

import app.util.CalendarProvider
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

object DateDiffUtils {
    fun computeDiff(
        toDate: Date,
        fromDate: Calendar = CalendarProvider.now(),
        action: (Int, Int, Int, Int, Int) -> Unit
    ) {
        var diff: Long = toDate.time - fromDate.time.time
        // Integer division truncates toward zero, so -1500 ms becomes -1 s rather than -2.
        diff /= 1000 // Getting seconds
        splitTimeSpan(diff, fromDate, action)
    }

    // Return seconds from the calendar's time to the end of its day
    private fun secondsUntilEndOfDay(calendar: Calendar): Long {
        // This moves the passed calendar to 23:59:59.999 of its own day, so the caller's Calendar
        // is changed.
        val beforeTS = calendar.timeInMillis
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 999
        val diff = calendar.timeInMillis - beforeTS
        // Rounds to whole seconds; 999 ms left in the day counts as 1 s.
        return Math.round(diff.toFloat() / 1000).toLong()
    }

    // Separates a timespan in seconds into Days, Hours, Minutes, Seconds
    fun splitTimeSpan(
        long: Long,
        fromDate: Calendar = CalendarProvider.now(),
        action: (Int, Int, Int, Int, Int) -> Unit
    ) {
        val sec = secondsUntilEndOfDay(fromDate)
        // 0: before the end of today, 1: within the next day, 2: within the day after, 3: later
        val caseNum = when (long) {
            in Long.MIN_VALUE until sec -> 0
            in sec until (sec + 86400) -> 1
            in (sec + 86400) until (sec + 2 * 86400) -> 2
            else -> 3
        }.toInt()

        // TimeUnit conversions truncate, so a negative span gives negative parts. For example,
        // 90061 s gives 1 day, 1 h, 1 min, 1 s.
        val days = TimeUnit.SECONDS.toDays(long)
        val hours = TimeUnit.SECONDS.toHours(long) - days * 24
        val minutes = TimeUnit.SECONDS.toMinutes(long) - TimeUnit.SECONDS.toHours(long) * 60
        val seconds =
            TimeUnit.SECONDS.toSeconds(long) - TimeUnit.SECONDS.toMinutes(long) * 60
        action(caseNum, days.toInt(), hours.toInt(), minutes.toInt(), seconds.toInt())
    }

}
