/*
 * Builds an address from a geocoder answer. build takes the GeoResponse field map and the answer
 * data, and resolve looks up the rule for each address part. A rule is either a path string passed
 * to GeoResponseParser.resolveString, or an object converted to ValueWithParams and passed to
 * findMatchingValue. Instances come only from newInstance. A later build call overwrites every
 * field it reads but leaves checkCoordinates as it was.
 */
package com.foodsoul.data.dto.geolocation

import app.ui.GeoResponseParser
import app.ui.JsonConverter

/** An address read from a geocoder's answer, as described by GeoResponse.fields. */
class GeoAddress private constructor() {

    var street: String? = null
        private set
    var house: String? = null
        private set
    var latitude: String = ""
    var longitude: String = ""
    var display: String? = null
        private set
    var description: String = ""
        private set

    /** Set when the coordinates of this address still have to be checked on the map. */
    var checkCoordinates: Boolean = false

    val isAddressComplete: Boolean
        get() = !street.isNullOrBlank() && !house.isNullOrBlank()

    /**
     * Street and house become null when empty, so isAddressComplete needs both to be found.
     * display falls back to "street, house", or to whichever one exists, for example the street
     * alone. It is null when neither exists.
     */
    fun build(fields: Map<String, Any>?, data: Any?) {
        street = resolve(fields, STREET, data).ifEmpty { null }
        house = resolve(fields, HOUSE, data).ifEmpty { null }
        latitude = resolve(fields, LATITUDE, data)
        longitude = resolve(fields, LONGITUDE, data)
        description = resolve(fields, DESCRIPTION, data)
        display = resolve(fields, DISPLAY, data).ifEmpty {
            listOfNotNull(street, house).joinToString(", ")
        }.ifEmpty { null }
    }

    private fun resolve(fields: Map<String, Any>?, key: String, data: Any?): String {
        val field = fields?.get(key) ?: return ""
        // Any exception from parsing or conversion gives an empty string, as does a null map or a
        // missing key.
        return runCatching {
            if (field is String) {
                GeoResponseParser.resolveString(field, data)
            } else {
                val params = JsonConverter.toValueWithParams(field)
                GeoResponseParser.findMatchingValue(
                    params.fromFirstParam, params.eqValue, params.returnKey, params.resultsKey, data
                )
            }
        }.getOrDefault("")
    }

    companion object {
        private const val STREET = "street"
        private const val HOUSE = "house"
        private const val LATITUDE = "latitude"
        private const val LONGITUDE = "longitude"
        private const val DISPLAY = "display"
        private const val DESCRIPTION = "description"

        fun newInstance() = GeoAddress()
    }
}
