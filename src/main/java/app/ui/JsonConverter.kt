package app.ui

import com.foodsoul.data.dto.geolocation.ValueWithParams
import com.google.gson.Gson

object JsonConverter {
    /**
     * Converts the given object to a Map through a JSON round trip
     * @return Map or null
     */
    fun toMap(from: Any?, map: Map<String, Any>) =
        Gson().fromJson(Gson().toJson(from), map.javaClass)

    /**
     * Any object whose JSON shape fits is accepted, including maps.
     */
    fun toValueWithParams(from: Any?) = Gson().fromJson(Gson().toJson(from), ValueWithParams::class.java)
}
