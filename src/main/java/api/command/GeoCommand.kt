/*
 * Sends a geocoding request to the reverse or search URL and headers stored in GeoPref. The
 * factories pick GET or POST from the saved settings and put the caller's JSON where that method
 * reads it. execute turns that JSON into a map for getGeo's query or postGeo's body, and wraps the
 * reply in GeoResponse.
 */
package api.command

import app.prefs.GeoPref
import app.ui.JsonMapParser
import com.foodsoul.data.dto.geolocation.HttpMethod
import com.foodsoul.data.ws.response.GeoResponse
import com.google.gson.JsonObject
import java.io.IOException

class GeoCommand(private val path: String?,
				 private val query: JsonObject,
				 private val headers: Map<String, String>?,
				 private val mapObject: JsonObject,
				 private val httpMethod: HttpMethod) : AbstractCommand<GeoResponse>(GeoResponse::class.java) {

	@Throws(IOException::class)
	override fun execute(): GeoResponse {
		// GET reads only query, and POST reads only mapObject.
		return when (httpMethod) {
			HttpMethod.GET -> {
				GeoResponse(
					api.getGeo(path,
						JsonMapParser.parseToHashMap(query),
						headers).execute().body()!!)
			}
			HttpMethod.POST -> {
				GeoResponse(
					api.postGeo(path,
						headers,
						JsonMapParser.parseToHashMap(mapObject)).execute().body()!!)
			}
		}
	}

	// Both factories fall back to POST when the geocoding settings give no method.
	companion object GeoRequestFactory {

		fun createReverse(query: JsonObject): GeoCommand {
			val method = GeoPref.loadGeocodingData()?.reverse?.method ?: HttpMethod.POST
			return when (method) {
				HttpMethod.GET -> {
					// Absent headers become an empty map, so execute never gets null headers from
					// these factories.
					GeoCommand(GeoPref.getReverseUrl(),
						query,
						GeoPref.getReverseHeaders() ?: emptyMap(),
						query,
						method)
				}

				HttpMethod.POST -> {
					// POST leaves the query slot empty and sends the caller's JSON as mapObject.
					GeoCommand(GeoPref.getReverseUrl(),
						JsonObject(),
						GeoPref.getReverseHeaders() ?: emptyMap(),
						query,
						method)
				}
			}
		}

		fun createSearch(query: JsonObject): GeoCommand {
			val method = GeoPref.loadGeocodingData()?.search?.method ?: HttpMethod.POST
			return when (method) {
				HttpMethod.GET -> {
					// GET passes an empty mapObject here, while createReverse passes query twice;
					// GET ignores mapObject either way.
					GeoCommand(GeoPref.getSearchUrl(),
						query,
						GeoPref.getSearchHeaders() ?: emptyMap(),
						JsonObject(),
						method)
				}

				HttpMethod.POST -> {
					GeoCommand(GeoPref.getSearchUrl(),
						JsonObject(),
						GeoPref.getSearchHeaders() ?: emptyMap(),
						query,
						method)
				}
			}
		}
	}
}
