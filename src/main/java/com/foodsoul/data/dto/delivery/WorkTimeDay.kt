/*
 * One day's working periods; empty() gives a day with no periods.
 */
package com.foodsoul.data.dto.delivery

import com.google.gson.annotations.SerializedName

class WorkTimeDay(
    @SerializedName("periods")
    val periods: List<TimePeriod> = emptyList()
) {
    companion object {
        fun empty() = WorkTimeDay()
    }
}
