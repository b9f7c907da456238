/*
 * Fetches one page of client bonuses: limit sets the page size, lastReceiveId marks where to
 * continue, and the inherited timestamp is sent too.
 */
package api.command

import com.foodsoul.data.ws.response.ClientBonusesResponse
import com.google.gson.JsonObject

internal class GetBonusesCommand(
    private val limit: Int,
    private val lastReceiveId: String?
) : BaseCommand<ClientBonusesResponse>(ClientBonusesResponse::class.java) {
    override fun execute(): ClientBonusesResponse {
        val requestParams = JsonObject().apply {
            addProperty("limit", limit)
            addProperty("last_receive_id", lastReceiveId)
            addProperty("timestamp", timestamp)
        }
        return api.getBonuses(requestParams).execute().body()!!
    }

    /**
     * Limit and id are joined with no separator, so limit 1 with id "23" and limit 12 with id "3"
     * both give "GetBonusesCommand_123".
     */
    override val cacheKey: String
        get() = "GetBonusesCommand_$limit${this.lastReceiveId}"

}
