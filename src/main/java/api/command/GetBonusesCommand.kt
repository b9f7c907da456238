package api.command

import com.foodsoul.data.ws.response.ClientBonusesResponse
import fa.m_2

internal class GetBonusesCommand(
    private val limit: Int,
    private val lastReceiveId: String?
) : BaseCommand<ClientBonusesResponse>(ClientBonusesResponse::class.java) {
    override fun execute(): ClientBonusesResponse {
        val requestParams = m_2().apply {
            u("limit", limit)
            v("last_receive_id", lastReceiveId)
            u("timestamp", timestamp)
        }
        return api.getBonuses(requestParams).b().a()!!
    }

    override val cacheKey: String
        get() = "GetBonusesCommand_$limit${this.lastReceiveId}"

}
