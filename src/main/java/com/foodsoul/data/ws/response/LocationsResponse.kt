package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.PhoneFormat
import com.google.gson.annotations.SerializedName

// The chain's countries (with cities, districts and pickup points) and the phone formats they use.
class LocationsResponse : BaseResponse<LocationsResponse.LocationData>() {

    /**
     * The payload in data; each list is null when its key is missing.
     */
    class LocationData {

        @SerializedName("countries")
        val countries: List<Country>? = null

        @SerializedName("phone_formats")
        val phoneFormats: List<PhoneFormat>? = null
    }
}
