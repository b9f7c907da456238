/*
 * Posts the feedback text, its type and the order id as JSON through sendFeedBack.
 */
package api.command

import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.data.ws.response.SendFeedBackResponse
import com.google.gson.JsonObject
import java.util.Locale

class SendFeedBackCommand(private val text: String,
                          private val status: FeedBackType,
                          private val orderId: String) : BaseCommand<SendFeedBackResponse>(SendFeedBackResponse::class.java) {

	override fun execute(): SendFeedBackResponse {
		var status = status.name
		// Locale.US keeps the lowercase result independent of the device locale, so a name "ABC"
		// always becomes "abc".
		status = status.lowercase(Locale.US)
		return api.sendFeedBack(JsonObject().apply {
			addProperty("text", text)
			addProperty("status", status)
			addProperty("order_id", orderId)
		}).execute().body()!!
	}
}
