/*
 * Fetches the about response by posting the inherited timestamp, and caches it per branch under
 * "getAbout_" followed by branchId.
 */
package api.command

import com.foodsoul.data.ws.response.AboutResponse
import com.google.gson.JsonObject

class AboutCommand : BaseCommand<AboutResponse>(AboutResponse::class.java) {

	override fun execute(): AboutResponse {
		return api.getAbout(JsonObject().apply {
			addProperty("timestamp", timestamp)
		}).execute().body()!!
	}

	override val cacheKey: String? get() {
		return "getAbout_$branchId"
	}
}
