/*
 * Sends offer ids under "offers_ids", with action passed as a separate argument to sendOffersIds.
 */
package api.command

import com.foodsoul.data.ws.response.OffersIdsResponse
import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal class SendOffersIdsCommand(
    private val action: String,
    private val offersIds: List<String>
) :
    BaseCommand<OffersIdsResponse>(OffersIdsResponse::class.java) {
    override fun execute(): OffersIdsResponse {
        val requestParams = JsonObject().apply {
            // Ids are copied in list order. ["a","b"] gives {"offers_ids":["a","b"]}, and an empty
            // list sends an empty array.
            val jsonArray = JsonArray().apply {
                offersIds.forEach {
                    add(it)
                }
            }
            add("offers_ids", jsonArray)
        }
        return api.sendOffersIds(action, requestParams)
            .execute().body()!!
    }

}
