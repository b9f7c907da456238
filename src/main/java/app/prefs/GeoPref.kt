/*
 * Caches geocoding protocol settings in memory and as JSON under KEY_1 in geo_pref. It exposes the
 * url, headers, constants and response settings of both the reverse and search protocols. Every
 * getter goes through loadGeocodingData, so each one returns null when nothing is saved or when
 * the chosen protocol or field is absent.
 */
package app.prefs

import com.google.gson.JsonObject
import com.foodsoul.data.dto.geolocation.GeoProtocol
import com.foodsoul.data.dto.geolocation.GeoResponse
import com.foodsoul.data.ws.response.GeocodingProtocolResponse

object GeoPref: BasePreferences() {

    override fun getPreferencesName(): String = "geo_pref"

    /**
     * Set only by saveGeocodingData, so before any save each read parses the stored JSON again.
     */
    private var geocodingData: GeocodingProtocolResponse.Data? = null

    /**
     * Saving null clears the memory cache, so later reads fall back to storage.
     */
    fun saveGeocodingData(data: GeocodingProtocolResponse.Data?){
        geocodingData = data
        putString("KEY_1", toJson(data))
    }
    fun loadGeocodingData(): GeocodingProtocolResponse.Data? {
        return geocodingData ?: getJsonObject("KEY_1", GeocodingProtocolResponse.Data::class.java)
    }
    //REVERSE
    fun getReverseProtocol(): GeoProtocol? {
        return loadGeocodingData()?.reverse
    }

    /**
     * Constants are read from the protocol's fields and are null when fields is absent.
     */
    fun getReverseConstants(): JsonObject? {
        return getReverseProtocol()?.fields?.constants
    }

    fun getReverseHeaders(): Map<String, String>? {
        return getReverseProtocol()?.headers
    }

    fun getReverseUrl(): String? {
        return getReverseProtocol()?.url
    }

    fun getReverseResponse(): GeoResponse? {
        return getReverseProtocol()?.response
    }

    //SEARCH
    fun getSearchProtocol(): GeoProtocol? {
        return loadGeocodingData()?.search
    }

    /**
     * Same lookup as the reverse getters, but taken from the search protocol.
     */
    fun getSearchConstants(): JsonObject? {
        return getSearchProtocol()?.fields?.constants
    }

    fun getSearchHeaders(): Map<String, String>? {
        return getSearchProtocol()?.headers
    }

    fun getSearchUrl(): String? {
        return getSearchProtocol()?.url
    }

    fun getSearchResponse(): GeoResponse? {
        return getSearchProtocol()?.response
    }
}
