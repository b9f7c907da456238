package api.command

import com.foodsoul.data.ws.response.SendWebOrderResponse
import fa.m_2

internal class SendWebOrderCommand(private val orderId: String) :
    BaseCommand<SendWebOrderResponse>(SendWebOrderResponse::class.java) {
    override fun execute(): SendWebOrderResponse {
        val requestParams = m_2().apply {
            v("order_id", orderId)
        }
        return api.sendWebOrder(requestParams)
            .b()
            .a()!!
    }
}
