/*
 * Optionally unregisters the app, then fetches the push token and posts it through sendStatic,
 * returning that response.
 */
package api.command

import com.foodsoul.data.ws.response.SendStaticResponse
import com.foodsoul.data.ws.response.UnregisterAppResponse
import com.foodsoul.domain.exception.UnknownException
import com.google.gson.JsonObject
import push.PushTokenProvider

class UnregisterAndSendStaticCommand(private val unregisterApp: Boolean) :
        BaseCommand<SendStaticResponse>(SendStaticResponse::class.java) {

    override fun execute(): SendStaticResponse {
        // Runs first, so a failed unregister throws before any token is fetched or sent.
        unregisterApp()
        return sendStatic(PushTokenProvider().fetchToken())
    }

    private fun unregisterApp() {
        if (unregisterApp) {
            val response: UnregisterAppResponse = api.unregisterApp().execute().body()!!
            if (!response.isSuccess) {
                // The exception carries the error code as text, or "0" when the response has no
                // error or no code.
                throw UnknownException(response.error?.code?.toString() ?: "0")
            }
        }
    }

    private fun sendStatic(token: String): SendStaticResponse {
        return api.sendStatic(JsonObject().apply {
            addProperty("token", token)
        }).execute().body()!!
    }
}
