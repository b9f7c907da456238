/*
 * Fetches addresses by posting the inherited timestamp in a one-field JSON object.
 */
package api.command

import com.foodsoul.data.ws.response.AddressesResponse
import com.google.gson.JsonObject

class AddressesCommand : BaseCommand<AddressesResponse>(AddressesResponse::class.java) {

	override fun execute(): AddressesResponse {
		return api.getAddresses(JsonObject().apply {
			addProperty("timestamp", timestamp)
		}).execute().body()!!
	}

	/**
	 * The key includes both branchId and cityId, so a change to either gives a separate cache
	 * entry.
	 */
	override val cacheKey: String? get() {
		return "GetAddressesCommand_" + branchId + cityId + "}"
	}
}
