/*
 * Maps three WheelPicker columns to a Calendar: the day position plus one is the day, the month
 * position is the zero-based Calendar month, and the year position counts down from maxYear.
 * setDate goes the other way, parsing a server-form string and turning the wheels to it. date,
 * getFormattedDate and formatDate format the picked or given date.
 */
package com.foodsoul.presentation.base.view.wheelPicker

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Three wheels (day, month, year) picking a date, e.g. a birthday. Dates go in and out as
 * "yyyy-MM-dd" (the server's form); getFormattedDate / formatDate give the "dd.MM.yyyy" shown to people.
 */
class WheelDatePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val dayWheel = WheelPicker(context)
    private val monthWheel = WheelPicker(context)
    private val yearWheel = WheelPicker(context)
    /**
     * Locale.US keeps the digits and the parsing the same whatever the device's locale.
     */
    private val serverFormat = SimpleDateFormat(SERVER_PATTERN, Locale.US)
    private val shownFormat = SimpleDateFormat(SHOWN_PATTERN, Locale.US)

    /**
     * Setting it refills the year wheel, so every position keeps meaning maxYear minus that
     * position.
     */
    var maxYear: Int = Calendar.getInstance().get(Calendar.YEAR)
        set(value) {
            field = value
            fillYears()
        }

    // The picked date, "yyyy-MM-dd"
    val date: String?
        get() = pickedCalendar()?.let { serverFormat.format(it.time) }

    init {
        orientation = HORIZONTAL
        val params = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        addView(dayWheel, params)
        // The month column is twice as wide as the others so that month names fit.
        addView(monthWheel, LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f))
        addView(yearWheel, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        dayWheel.setData((1..31).map { it.toString() })
        // The filter drops the empty thirteenth entry of DateFormatSymbols months. That leaves
        // twelve names whose positions match Calendar.MONTH.
        monthWheel.setData(DateFormatSymbols.getInstance().months.filter { it.isNotEmpty() })
        fillYears()
    }

    // Turns the wheels to a "yyyy-MM-dd" date; other text leaves them as they are
    fun setDate(value: String) {
        val parsed = parse(value) ?: return
        val calendar = Calendar.getInstance().apply { time = parsed }
        // A year five below maxYear sits at position 5, and day 1 sits at position 0.
        yearWheel.setSelectedItemPosition(maxYear - calendar.get(Calendar.YEAR), false)
        monthWheel.setSelectedItemPosition(calendar.get(Calendar.MONTH), false)
        dayWheel.setSelectedItemPosition(calendar.get(Calendar.DAY_OF_MONTH) - 1, false)
    }

    fun getFormattedDate(): String = pickedCalendar()?.let { shownFormat.format(it.time) }.orEmpty()

    // A "yyyy-MM-dd" date as people read it, or "" when there is none
    fun formatDate(value: String?): String {
        val parsed = value?.let { parse(it) } ?: return ""
        return shownFormat.format(parsed)
    }

    private fun pickedCalendar(): Calendar? {
        val year = maxYear - yearWheel.currentItemPosition
        val month = monthWheel.currentItemPosition
        // A wheel that reports -1 (no position) gives no date.
        if (month < 0 || yearWheel.currentItemPosition < 0) return null
        val calendar = Calendar.getInstance().apply {
            // clear() zeroes the time fields, so formatting depends only on the year, month and
            // day.
            clear()
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
        }
        // Keeps the day inside the month: day 31 picked with a 30-day month gives the 30th, and
        // with February it gives that year's last February day.
        val day = (dayWheel.currentItemPosition + 1).coerceIn(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        calendar.set(Calendar.DAY_OF_MONTH, day)
        return calendar
    }

    private fun fillYears() {
        // Lists years from maxYear down to maxYear - 100, which is 101 entries.
        yearWheel.setData((maxYear downTo maxYear - YEARS_SHOWN).map { it.toString() })
    }

    private fun parse(value: String) = try {
        serverFormat.parse(value)
    } catch (e: ParseException) {
        null
    }

    private companion object {
        const val SERVER_PATTERN = "yyyy-MM-dd"
        const val SHOWN_PATTERN = "dd.MM.yyyy"
        const val YEARS_SHOWN = 100
    }
}
