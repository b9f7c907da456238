/*
 * Fetches the geocoding protocol response with no request arguments; a null response body throws
 * at !!.
 */
package api.command

import com.foodsoul.data.ws.response.GeocodingProtocolResponse

class GeocodingProtocolCommand : BaseCommand<GeocodingProtocolResponse>(GeocodingProtocolResponse::class.java) {

	override fun execute(): GeocodingProtocolResponse {
		return api.getGeocodingProtocol().execute().body()!!
	}
}
