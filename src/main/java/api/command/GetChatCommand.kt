/*
 * Posts the caller's JSON object to the chat endpoint and returns the reply; a null body throws
 * NullPointerException.
 */
package api.command

import com.foodsoul.data.ws.response.GetChatResponse
import com.google.gson.JsonObject

class GetChatCommand(
    private val jsonObject: JsonObject
) : BaseCommand<GetChatResponse>(GetChatResponse::class.java) {

    override fun execute(): GetChatResponse {
        return api.getChat(jsonObject).execute().body()!!
    }
}
