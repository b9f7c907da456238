package api.command

import app.prefs.UserPreferences
import com.foodsoul.data.ws.response.ClientResponse

class LogoutCommand :
    BaseCommand<ClientResponse>(ClientResponse::class.java) {

    override fun execute(): ClientResponse {
        // A null body throws here, before the session id is touched.
        val clientResponse = api.logout().execute().body()!!
        // Drops the stored session id once client data has been received
        clientResponse.data?.let { UserPreferences.saveSessionId(null) }
        return clientResponse
    }
}
