package api.command

import com.foodsoul.data.ws.response.SendStaticResponse
import fa.m_2

internal class SendPushTokenCommand(private val pushToken: String) :
    BaseCommand<SendStaticResponse>(SendStaticResponse::class.java) {
    override fun execute(): SendStaticResponse {
        val requestParams = m_2().apply {
            v("token", pushToken)
        }
        return api.sendPushToken(requestParams).b().a()!!
    }

}
