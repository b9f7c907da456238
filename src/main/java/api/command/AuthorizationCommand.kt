/*
 * Sends the caller-built JSON body to authorize unchanged and returns the parsed response; a null
 * body throws at !!.
 */
package api.command

import com.foodsoul.data.ws.response.AuthorizationResponse
import com.google.gson.JsonObject

class AuthorizationCommand(private val body: JsonObject) : BaseCommand<AuthorizationResponse>(AuthorizationResponse::class.java) {

	override fun execute(): AuthorizationResponse {
		return api.authorize(body).execute().body()!!
	}
}
