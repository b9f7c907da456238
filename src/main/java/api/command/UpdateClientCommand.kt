/*
 * Sends the client's name, plus the date of birth and gender when given, as an update. The
 * returned client is then stored in UserPreferences.
 */
package api.command

import com.foodsoul.data.dto.Gender
import com.foodsoul.data.ws.response.ClientResponse
import app.prefs.UserPreferences
import com.google.gson.JsonObject
import java.util.Locale

class UpdateClientCommand(
    private val name: String,
    private val dateOfBirth: String?,
    private val gender: Gender?
) : BaseCommand<ClientResponse>(ClientResponse::class.java) {

    /**
     * The body is built once, on first use. A null or empty date of birth is omitted, and gender
     * goes as its enum name lowercased with Locale.US, independent of the device locale.
     */
    private val requestBody by lazy {
        JsonObject().apply {
            addProperty("name", name)
            if (!dateOfBirth.isNullOrEmpty()) {
                addProperty("date_of_birth", dateOfBirth)
            }
            gender?.let { addProperty("gender", gender.name.lowercase(Locale.US)) }
        }
    }

    override fun execute(): ClientResponse {
        val response = api.updateClient("update", requestBody)
            .execute()
            .body()!!

        // Cached or error responses do not overwrite the stored client.
        if (!response.isCache && !response.isError) {
            UserPreferences.setClient(response.data)
        }
        return response
    }
}
