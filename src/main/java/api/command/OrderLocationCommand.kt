package api.command

import com.foodsoul.data.ws.response.OrderLocationResponse
import fa.m_2

class OrderLocationCommand(private val orderId: String) : BaseCommand<OrderLocationResponse>(OrderLocationResponse::class.java) {

	override fun execute(): OrderLocationResponse {
		return api.getOrderLocation(m_2().apply {
			v("order_id", orderId)
		}).execute().body()!!
	}
}
