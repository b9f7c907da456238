/*
 * Fetches locations through cacheApi rather than api, sending timestamp, under a fixed cache key
 * with no branch part.
 */
package api.command

import com.foodsoul.data.ws.response.LocationsResponse
import com.google.gson.JsonObject

open class GetLocationsCommand : BaseCommand<LocationsResponse>(LocationsResponse::class.java) {

    override fun execute(): LocationsResponse {
        val params = JsonObject()
        params.addProperty("timestamp", timestamp)
        return cacheApi.getLocations(params).execute().body()!!
    }

    override val cacheKey: String? get() {
        return "getLocations"
    }
}
