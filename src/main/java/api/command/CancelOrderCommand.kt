package api.command

import com.foodsoul.data.ws.response.CancelOrderResponse
import fa.m_2

internal class CancelOrderCommand(private val orderId: String) :
	BaseCommand<CancelOrderResponse>(CancelOrderResponse::class.java) {

	override fun execute(): CancelOrderResponse {
		val requestParams = m_2().apply {
			v("order_id", orderId)
		}

		return api.cancelOrder(requestParams).b().a()!!
	}
}
