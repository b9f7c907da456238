/*
 * Fetches the history of one order by sending orderId as the order_id field, and returns the
 * parsed reply unchanged.
 */
package api.command

import com.foodsoul.data.ws.response.OrderHistoryResponse
import com.google.gson.JsonObject

class GetOrderHistoryCommand(
    private val orderId: String
) : BaseCommand<OrderHistoryResponse>(OrderHistoryResponse::class.java) {

    override fun execute(): OrderHistoryResponse {
        val request = JsonObject()
        request.addProperty("order_id", orderId)
        return api.getOrderHistory(request).execute().body()!!
    }
}
