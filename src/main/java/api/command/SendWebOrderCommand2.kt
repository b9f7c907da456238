/*
 * Sends a web order, with the given action string and JSON body, to one endpoint and returns the
 * reply as is.
 */
package api.command

import com.foodsoul.data.ws.response.SendWebOrderResponse
import com.google.gson.JsonObject

class SendWebOrderCommand2(
    private val action: String,
    private val jsonObject: JsonObject
) : BaseCommand<SendWebOrderResponse>(SendWebOrderResponse::class.java) {

    override fun execute(): SendWebOrderResponse {
        return api.sendWebOrder(action, jsonObject).execute().body()!!
    }
}
