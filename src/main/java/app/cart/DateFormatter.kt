/*
 * Turns Dates into short localized labels: "today" for the current day, day and month within this
 * year, and day, month and year otherwise. A time can be appended through a translated pattern.
 * The formatters are created lazily and take Locale.getDefault() on first use, so later locale
 * changes do not reach them.
 */
package app.cart

import android.annotation.SuppressLint
import android.text.format.DateUtils
import app.util.CalendarProvider
import app.util.DateFormatProvider
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kz.FoodSoul.AtyrauHutorok.R

@SuppressLint("ConstantLocale")
object DateFormatter {
    private val dayMonthFormatter by lazy {
        DateFormatProvider("d MMMM", Locale.getDefault())
    }

    private val dayMonthYearFormatter by lazy {
        DateFormatProvider("d MMMM yyyy", Locale.getDefault())
    }

    private val timeFormatter by lazy {
        DateFormatProvider("HH:mm", Locale.getDefault())
    }

    private val timePatternString by lazy {
        // The pattern takes two arguments, the date label first and the time second.
        TranslatedStrings.getString(R.string.notification_time_format)
    }

    fun formatDateTime(date: Date): String {
        val today = CalendarProvider.now()
        val currentYear = today[Calendar.YEAR]
        // A fresh calendar is set to the given date so that its year and millis can be compared
        // with the current calendar.
        val calendarDate = CalendarProvider.now().apply { time = date }
        val dateYear = calendarDate[Calendar.YEAR]

        // The "today" check comes first, so a date today never shows its day and month.
        val dateString =
            if (DateUtils.isToday(calendarDate.timeInMillis)) {
                TranslatedStrings.getString(R.string.general_today)
            } else if (currentYear != dateYear) {
                dayMonthYearFormatter.format(date)
            } else {
                dayMonthFormatter.format(date)
            }

        val timeString = timeFormatter.format(date)

        return String.format(timePatternString, dateString, timeString)
    }

    /**
     * Same label rules as formatDateTime, without the time part.
     */
    fun formatDateLabel(date: Date): String {
        val today = CalendarProvider.now()
        val currentYear = today[Calendar.YEAR]
        val calendarDate = CalendarProvider.now().apply { time = date }
        val dateYear = calendarDate[Calendar.YEAR]

        return if (DateUtils.isToday(calendarDate.timeInMillis)) {
            TranslatedStrings.getString(R.string.general_today)
        } else if (currentYear != dateYear) {
            dayMonthYearFormatter.format(date)
        } else {
            dayMonthFormatter.format(date)
        }
    }

    fun formatTime(date: Date): String {
        return timeFormatter.format(date)
    }
}
