/*
 * Fetches one page of past orders using limit and lastReceiveId. No timestamp is sent, and
 * cacheKey is not overridden, so it stays null from BaseCommand.
 */
package api.command

import com.foodsoul.data.ws.response.OrderHistoryResponse
import com.google.gson.JsonObject

internal class OrderHistoryCommand(
    private val lastReceiveId: String?,
    private val limit: Int
) : BaseCommand<OrderHistoryResponse>(OrderHistoryResponse::class.java) {
    override fun execute(): OrderHistoryResponse {
        val requestParams = JsonObject().apply {
            addProperty("limit", limit)
            addProperty("last_receive_id", lastReceiveId)
        }
        return api.getOrderHistory(requestParams).execute().body()!!
    }
}
