package com.foodsoul.data.dto.geolocation

import com.google.gson.annotations.SerializedName

/** How to read a geocoder's answer. */
class GeoResponse(
    @SerializedName("find")
    val find: Find? = null,
    /** GeoAddress field name to a dotted path ("a.b|c") in a found item, or to a ValueWithParams object. */
    @SerializedName("fields")
    val fields: Map<String, Any>? = null,
    /** Answer field path to the provider id whose coordinates need no check. */
    @SerializedName("check_coordinates")
    val checkCoordinates: Map<String, String>? = null
) {
    /**
     * Locates the items in the answer; both fields stay null when the config omits them.
     */
    class Find(
        /** Dotted path to the found items. */
        @SerializedName("path")
        val path: String? = null,
        /** "array" or "object". */
        @SerializedName("type")
        val type: String? = null
    )
}
