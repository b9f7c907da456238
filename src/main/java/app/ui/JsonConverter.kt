package app.ui

import com.foodsoul.data.dto.geolocation.ValueWithParams
import fa.e_2

object JsonConverter {
    /**
     * Converts the given object to a Map through a JSON round trip
     * @return Map or null
     */
    fun toMap(from: Any?, map: Map<String, Any>) =
        e_2().k(e_2().t(from), map.javaClass)

    fun toValueWithParams(from: Any?) = e_2().k(e_2().t(from), ValueWithParams::class.java)
}
