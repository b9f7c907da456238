package com.foodsoul.data.dto.locations

import com.foodsoul.data.dto.BaseBranch
import com.foodsoul.data.dto.delivery.DeliverySettings
import com.google.gson.annotations.SerializedName

/** A delivery district of a city, drawn on the map by its polygons. */
class District : BaseBranch() {

    /**
     * Null when the district has no shape to draw.
     */
    @SerializedName("polygons")
    val polygons: Polygons? = null

    /** District that delivers here while this one is closed; 0 for none. */
    @SerializedName("redirect_district_id")
    val redirectDistrictId: Int = 0

    @SerializedName("delivery_info")
    val deliveryInfo: DeliverySettings? = null

    /**
     * Points are strings, e.g. [["55.75","37.62"], ...]; all polygons of a district share one
     * colour.
     */
    class Polygons(
        /** "RRGGBB". */
        @SerializedName("color")
        val color: String? = null,
        /** Polygons, each a list of [latitude, longitude] pairs. */
        @SerializedName("coordinates")
        val coordinates: List<List<List<String>>>? = null
    )
}
