package app.util

import java.util.Calendar

// Days of the week numbered as the server does: Monday 1 .. Sunday 7
object CalendarUtils {

    fun getDayOfWeek(calendar: Calendar): Int {
        val day = calendar.get(Calendar.DAY_OF_WEEK)
        // Calendar counts Sunday 1 .. Saturday 7, so Monday 2 becomes 1 and Sunday becomes 7.
        return if (day == Calendar.SUNDAY) 7 else day - 1
    }

    // Moves the calendar to the given day (1 = Monday .. 7 = Sunday) of its week
    fun setDayOfWeek(calendar: Calendar, day: Int) {
        calendar.set(Calendar.DAY_OF_WEEK, if (day == 7) Calendar.SUNDAY else day + 1)
    }
}
