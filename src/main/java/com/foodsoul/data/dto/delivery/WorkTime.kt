package com.foodsoul.data.dto.delivery

import com.google.gson.annotations.SerializedName

/** Working periods per day of week, indexed as DeliveryRules.getDayIndex. */
class WorkTime(
    @SerializedName("days")
    val days: List<WorkTimeDay>? = null
) {

    /** One period per day, from the first begin to the last end (an empty period on a day off). */
    val daysGlued: List<TimePeriod>?
        get() = days?.map { day ->
            val periods = day.periods.filter { !it.isDayOff }
            if (periods.isEmpty()) {
                TimePeriod.empty()
            } else {
                // From the earliest begin to the latest end: 10:00-14:00 and 16:00-22:00 glue to
                // "10:00 - 22:00", which hides the break.
                TimePeriod(periods.minByOrNull { it.begin }!!.beginString, periods.maxByOrNull { it.end }!!.endString)
            }
        }

    /** Whether the work of the day before [dayIndex] runs on past midnight into this day. */
    fun isDayContinuation(dayIndex: Int): Boolean {
        val list = days ?: return false
        if (list.isEmpty()) return false
        // Wraps round, so for index 0 the previous day is the last one in the list.
        val previous = list.getOrNull((dayIndex - 1 + list.size) % list.size) ?: return false
        val current = list.getOrNull(dayIndex) ?: return false
        // Ends at 23:59 or later.
        val endsAtMidnight = previous.periods.any { !it.isDayOff && it.end >= END_OF_DAY }
        val startsAtMidnight = current.periods.any { !it.isDayOff && it.begin == 0L }
        return endsAtMidnight && startsAtMidnight
    }

    private companion object {
        const val END_OF_DAY = (23 * 60 + 59) * 60 * 1000L
    }
}
