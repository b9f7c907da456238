package api.command

import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.data.ws.response.SendFeedBackResponse
import fa.m_2
import java.util.Locale

class SendFeedBackCommand(private val text: String,
                          private val status: FeedBackType,
                          private val orderId: String) : BaseCommand<SendFeedBackResponse>(SendFeedBackResponse::class.java) {

	override fun execute(): SendFeedBackResponse {
		var status = status.name
		status = status.lowercase(Locale.US)
		return api.sendFeedBack(m_2().apply {
			v("text", text)
			v("status", status)
			v("order_id", orderId)
		}).execute().body()!!
	}
}
