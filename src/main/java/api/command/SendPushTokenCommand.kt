/*
 * Registers a push token by sending it as "token" and returns the parsed response body.
 */
package api.command

import com.foodsoul.data.ws.response.SendStaticResponse
import com.google.gson.JsonObject

internal class SendPushTokenCommand(private val pushToken: String) :
    BaseCommand<SendStaticResponse>(SendStaticResponse::class.java) {
    override fun execute(): SendStaticResponse {
        val requestParams = JsonObject().apply {
            addProperty("token", pushToken)
        }
        return api.sendPushToken(requestParams).execute().body()!!
    }

}
