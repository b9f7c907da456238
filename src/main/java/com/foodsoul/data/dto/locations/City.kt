/*
 * A city read by Gson with its districts and pickup points. id and name default to 0 and an empty
 * string when absent.
 */
package com.foodsoul.data.dto.locations

import com.foodsoul.data.dto.pickup.PickupAddress
import com.google.gson.annotations.SerializedName

class City {

    @SerializedName("id")
    val id: Int = 0

    @SerializedName("name")
    val name: String = ""

    /** TimeZone id. */
    @SerializedName("time_zone")
    val timeZone: String? = null

    @SerializedName("coordinates")
    val coordinates: Coordinates? = null

    /**
     * Null, not empty, when the answer has no districts.
     */
    @SerializedName("districts")
    val districts: List<District>? = null

    @SerializedName("pickup_addresses")
    val pickupAddresses: List<PickupAddress>? = null
}
