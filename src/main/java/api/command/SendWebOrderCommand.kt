/*
 * Sends an order id as "order_id" to sendWebOrder. It is the same body shape as CancelOrderCommand
 * but goes to a different endpoint.
 */
package api.command

import com.foodsoul.data.ws.response.SendWebOrderResponse
import com.google.gson.JsonObject

internal class SendWebOrderCommand(private val orderId: String) :
    BaseCommand<SendWebOrderResponse>(SendWebOrderResponse::class.java) {
    override fun execute(): SendWebOrderResponse {
        val requestParams = JsonObject().apply {
            addProperty("order_id", orderId)
        }
        return api.sendWebOrder(requestParams)
            .execute()
            .body()!!
    }
}
