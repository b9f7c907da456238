/*
 * Signs the user in by Telegram or by phone and returns the server's reply.
 */
package api.command

import app.prefs.UserPreferences
import com.foodsoul.data.ws.response.AuthResponse
import com.google.gson.JsonObject

class AuthCommand(
    private val byTelegram: Boolean,
    private val json: JsonObject
) : BaseCommand<AuthResponse>(AuthResponse::class.java) {

    override fun execute(): AuthResponse {
        val method = if (byTelegram) "sign_in_by_telegram" else "signInByPhone"
        val response = api.signIn(method, json).execute().body()!!
        // The session id is saved only when both auth and sessionId are non-null; otherwise the
        // stored id stays unchanged.
        response.auth?.sessionId?.let { UserPreferences.saveSessionId(it) }
        return response
    }
}
