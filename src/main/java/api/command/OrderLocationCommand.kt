/*
 * Looks up an order's location by posting the given id as "order_id" in a one-field JSON object.
 */
package api.command

import com.foodsoul.data.ws.response.OrderLocationResponse
import com.google.gson.JsonObject

class OrderLocationCommand(private val orderId: String) : BaseCommand<OrderLocationResponse>(OrderLocationResponse::class.java) {

	override fun execute(): OrderLocationResponse {
		return api.getOrderLocation(JsonObject().apply {
			addProperty("order_id", orderId)
		}).execute().body()!!
	}
}
