package app.util

import app.prefs.LocationPrefs
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Formats dates on the restaurant's clock (the city's time zone) with a pattern
class DateFormatProvider(pattern: String, locale: Locale = Locale.getDefault()) {

    /**
     * A SimpleDateFormat is not thread-safe, so each provider should stay on one thread.
     */
    private val format = SimpleDateFormat(pattern, locale)

    fun format(date: Date): String {
        // Set on every call, so a changed city time zone applies to the next format.
        format.timeZone = LocationPrefs.getTimeZone()
        return format.format(date)
    }

    companion object {
        private const val DATE_TIME_PATTERN = "dd.MM.yyyy HH:mm"

        // Day and time, as order dates are shown
        fun getDateFormat(): DateFormatProvider = DateFormatProvider(DATE_TIME_PATTERN)
    }
}
