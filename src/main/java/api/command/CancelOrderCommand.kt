/*
 * Cancels one order by sending its id as "order_id"; body()!! throws a NullPointerException when
 * the response has no body.
 */
package api.command

import com.foodsoul.data.ws.response.CancelOrderResponse
import com.google.gson.JsonObject

internal class CancelOrderCommand(private val orderId: String) :
	BaseCommand<CancelOrderResponse>(CancelOrderResponse::class.java) {

	override fun execute(): CancelOrderResponse {
		val requestParams = JsonObject().apply {
			addProperty("order_id", orderId)
		}

		return api.cancelOrder(requestParams).execute().body()!!
	}
}
