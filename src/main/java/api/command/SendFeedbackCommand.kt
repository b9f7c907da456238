package api.command

import com.foodsoul.data.ws.response.SuccessResponse
import fa.m_2

internal class SendFeedbackCommand(
    private val feedbackId: Int,
    private val message: String
) :
    BaseCommand<SuccessResponse>(SuccessResponse::class.java) {

    override fun execute(): SuccessResponse {
        val requestParams = m_2().apply {
            u("feedback_id", feedbackId)
            v("message", message)
        }
        return api.sendFeedback(requestParams).b().a()!!
    }
}
