package api.command

import com.foodsoul.data.ws.response.OrderHistoryResponse
import fa.m_2

internal class OrderHistoryCommand(
    private val lastReceiveId: String?,
    private val limit: Int
) : BaseCommand<OrderHistoryResponse>(OrderHistoryResponse::class.java) {
    override fun execute(): OrderHistoryResponse {
        val requestParams = m_2().apply {
            u("limit", limit)
            v("last_receive_id", lastReceiveId)
        }
        return api.getOrderHistory(requestParams).b().a()!!
    }
}
