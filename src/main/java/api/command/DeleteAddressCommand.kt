/*
 * Deletes the address with the given id, sent as "address_id", and returns the parsed response; a
 * missing body throws a NullPointerException.
 */
package api.command

import com.foodsoul.data.ws.response.SendAddressResponse
import com.google.gson.JsonObject

internal class DeleteAddressCommand(
    private val addressId: Int
) :
    BaseCommand<SendAddressResponse>(SendAddressResponse::class.java) {
    override fun execute(): SendAddressResponse {
        val requestParams = JsonObject().apply {
            addProperty("address_id", addressId)
        }
        return api.deleteAddress(requestParams).execute().body()!!
    }
}
