package api.command

import com.foodsoul.data.ws.response.OffersIdsResponse
import fa.h_2
import fa.m_2

internal class SendOffersIdsCommand(
    private val action: String,
    private val offersIds: MutableList<String>
) :
    BaseCommand<OffersIdsResponse>(OffersIdsResponse::class.java) {
    override fun execute(): OffersIdsResponse {
        val requestParams = m_2().apply {
            val jsonArray = h_2().apply {
                offersIds.forEach {
                    u(it)
                }
            }
            q("offers_ids", jsonArray)
        }
        return api.sendOffersIds(action, requestParams)
            .b().a()!!
    }

}
