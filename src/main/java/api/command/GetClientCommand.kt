/*
 * Loads the client profile; a fresh, non-error response also has its data saved to
 * UserPreferences.
 */
package api.command

import com.foodsoul.data.ws.response.ClientResponse
import com.google.gson.JsonObject
import app.prefs.UserPreferences

internal class GetClientCommand : BaseCommand<ClientResponse>(ClientResponse::class.java) {

    /**
     * The key changes with the value UserPreferences holds for the current key, so each saved
     * value gets its own cache entry.
     */
    override val cacheKey: String
        get() = "ClientCommand${UserPreferences.getSavedValueForCurrentKey()}"

    override fun execute(): ClientResponse {
        val requestParams = JsonObject().apply {
            addProperty("timestamp", timestamp)
        }
        return api.getClient(requestParams).execute()
            .body()!!.apply {
                // Cached or error responses are returned unchanged and never overwrite the stored
                // client.
                if (this.isCache.not() && this.isError.not()) {
                    UserPreferences.setClient(this.data)
                }
            }
    }
}
