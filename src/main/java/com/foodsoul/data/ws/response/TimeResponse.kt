package com.foodsoul.data.ws.response

import com.google.gson.annotations.SerializedName

// How far the server clock is ahead of the device clock the request reported.
class TimeResponse : BaseResponse<TimeResponse.Time>() {

    /**
     * The payload; differenceInTime is null when the server sends none.
     */
    class Time {

        // Server time minus the device timestamp the request sent, in seconds
        @SerializedName("difference_in_time")
        val differenceInTime: Long? = null
    }
}
