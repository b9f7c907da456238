/*
 * Describes one geocoder call and builds its JSON query from the constants template.
 * buildReverseQuery fills latitude and longitude, buildSearchQuery fills the search text, and both
 * go through buildQuery. Each call builds a new object, so the template stays untouched and can be
 * reused.
 */
package com.foodsoul.data.dto.geolocation

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

/**
 * A geocoder request: [url] called with [method] and [headers]; its query is [fields].constants with
 * the placeholders {latitude}, {longitude} and {query} of the string values filled in.
 */
class GeoProtocol(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("method")
    val method: HttpMethod? = null,
    @SerializedName("headers")
    val headers: Map<String, String>? = null,
    @SerializedName("fields")
    val fields: Fields? = null,
    @SerializedName("response")
    val response: GeoResponse? = null
) {

    class Fields(
        @SerializedName("constants")
        val constants: JsonObject? = null
    )

    fun buildReverseQuery(coordinates: GeoCoordinates?): JsonObject? {
        /**
         * Without coordinates there is nothing to fill, so no query is built.
         */
        coordinates ?: return null
        return buildQuery(
            mapOf(
                LATITUDE to coordinates.latitude.toString(),
                LONGITUDE to coordinates.longitude.toString()
            )
        )
    }

    fun buildSearchQuery(query: String): JsonObject? = buildQuery(mapOf(QUERY to query))

    private fun buildQuery(values: Map<String, String>): JsonObject? {
        // With no constants the result is null rather than an empty object.
        val constants = fields?.constants ?: return null
        val result = JsonObject()
        constants.entrySet().forEach { (key, value) ->
            if (value.isJsonPrimitive && value.asJsonPrimitive.isString) {
                var text = value.asString
                // Each placeholder is replaced everywhere in the text. "{latitude},{longitude}"
                // with 43.2 and 76.9 becomes "43.2,76.9". Placeholders not in the map stay as they
                // are, so a search query leaves {latitude} unchanged.
                values.forEach { (placeholder, replacement) -> text = text.replace(placeholder, replacement) }
                result.add(key, JsonPrimitive(text))
            } else {
                // Numbers, booleans, arrays and objects are copied without substitution, so
                // placeholders nested inside them are not filled.
                result.add(key, value.deepCopy())
            }
        }
        return result
    }

    private companion object {
        const val LATITUDE = "{latitude}"
        const val LONGITUDE = "{longitude}"
        const val QUERY = "{query}"
    }
}
