package com.foodsoul.data.dto.delivery

import com.google.gson.annotations.SerializedName

/** A working period of a day, "HH:mm" to "HH:mm"; an empty period is a day off. */
class TimePeriod(
    @SerializedName("begin")
    val beginString: String = "",
    @SerializedName("end")
    val endString: String = ""
) {

    /** Milliseconds since midnight. */
    val begin: Long
        get() = toMillis(beginString)

    /** Milliseconds since midnight. */
    val end: Long
        get() = toMillis(endString)

    /**
     * An empty side makes the whole period a day off.
     */
    val isDayOff: Boolean
        get() = beginString.isEmpty() || endString.isEmpty()

    /**
     * From 0:00 to 23:59 or later counts as all day.
     */
    val isAllDay: Boolean
        get() = !isDayOff && begin == 0L && end >= END_OF_DAY

    /** The period as text, or null on a day off. */
    val glued: String?
        get() = if (isDayOff) null else toString()

    override fun toString(): String = "$beginString - $endString"

    override fun equals(other: Any?): Boolean =
        other is TimePeriod && beginString == other.beginString && endString == other.endString

    override fun hashCode(): Int = 31 * beginString.hashCode() + endString.hashCode()

    companion object {
        // 23:59 in milliseconds: 1439 × 60,000 = 86,340,000.
        private const val END_OF_DAY = (23 * 60 + 59) * 60 * 1000L

        fun empty() = TimePeriod()

        private fun toMillis(time: String): Long {
            val parts = time.split(":")
            // Unparsable hours give 0, and missing minutes give 0: "9:30" is 34,200,000 and "9" is
            // 32,400,000.
            val hours = parts.getOrNull(0)?.trim()?.toIntOrNull() ?: return 0L
            val minutes = parts.getOrNull(1)?.trim()?.toIntOrNull() ?: 0
            return (hours * 60L + minutes) * 60L * 1000L
        }
    }
}
