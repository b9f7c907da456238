/*
 * Posts a chat message that the caller has built as JSON and returns the server's success response
 * as is.
 */
package api.command

import com.foodsoul.data.ws.response.SuccessResponse
import com.google.gson.JsonObject

class SendChatMessageCommand(
    private val jsonObject: JsonObject
) : BaseCommand<SuccessResponse>(SuccessResponse::class.java) {

    override fun execute(): SuccessResponse {
        return api.sendChatMessage(jsonObject).execute().body()!!
    }
}
