package api.command

import com.foodsoul.data.ws.response.SuccessResponse
import fa.m_2

class EmailCommand(private val email: String) : BaseCommand<SuccessResponse>(SuccessResponse::class.java) {

	override fun execute(): SuccessResponse {
		return api.sendEmail(m_2().apply {
			v("email", email)
		}).execute().body()!!
	}
}
