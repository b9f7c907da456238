package app.util

import app.cart.TimeSync
import app.prefs.LocationPrefs
import java.util.Calendar
import java.util.TimeZone

// Calendars on the restaurant's clock: the city's time zone, corrected by the server time difference
object CalendarProvider {

    fun now(): Calendar = Calendar.getInstance(LocationPrefs.getTimeZone()).apply {
        // The server time difference is added, so a wrong device clock doesn't shift the result.
        timeInMillis = System.currentTimeMillis() + TimeSync.timeDifference
    }

    // A time of day given as milliseconds after midnight (read back with HOUR_OF_DAY / MINUTE)
    fun fromMillis(millis: Long): Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        // UTC keeps the fields equal to the offset: 34200000 ms reads back as 09:30.
        timeInMillis = millis
    }
}
