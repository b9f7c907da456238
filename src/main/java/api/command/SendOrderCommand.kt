/*
 * Submits an order the caller has already built as JSON; the reply is returned without further
 * processing.
 */
package api.command

import com.foodsoul.data.ws.response.SendOrderResponse
import com.google.gson.JsonObject

class SendOrderCommand(
    private val order: JsonObject
) : BaseCommand<SendOrderResponse>(SendOrderResponse::class.java) {

    override fun execute(): SendOrderResponse {
        return api.sendOrder(order).execute().body()!!
    }

}
