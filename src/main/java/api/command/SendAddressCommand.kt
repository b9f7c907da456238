package api.command

import com.foodsoul.data.ws.response.SendAddressResponse
import com.google.gson.JsonObject

internal class SendAddressCommand(
    private val addressId: Int
) :
    BaseCommand<SendAddressResponse>(SendAddressResponse::class.java) {
    override fun execute(): SendAddressResponse {
        val requestParams = JsonObject().apply {
            addProperty("address_id", addressId)
        }
        return api.sendAddress(requestParams).execute().body()!!
    }
}
