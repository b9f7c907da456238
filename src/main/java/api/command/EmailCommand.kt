/*
 * Wraps the given email in a one-field JSON object under "email" and posts it with sendEmail.
 */
package api.command

import com.foodsoul.data.ws.response.SuccessResponse
import com.google.gson.JsonObject

class EmailCommand(private val email: String) : BaseCommand<SuccessResponse>(SuccessResponse::class.java) {

	override fun execute(): SuccessResponse {
		return api.sendEmail(JsonObject().apply {
			addProperty("email", email)
		}).execute().body()!!
	}
}
