package api.command

import com.foodsoul.data.ws.response.AuthorizationResponse
import fa.m_2

class AuthorizationCommand(private val body: m_2) : BaseCommand<AuthorizationResponse>(AuthorizationResponse::class.java) {

	override fun execute(): AuthorizationResponse {
		return api.authorize(body).execute().body()!!
	}
}
