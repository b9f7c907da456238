/*
 * Passes the MessageStatusBody straight to sendMessageStatuses, without wrapping it in a
 * JsonObject, and returns the parsed response.
 */
package api.command

import com.foodsoul.data.dto.chat.MessageStatusBody
import com.foodsoul.data.ws.response.MessageStatusesResponse

internal class SendMessageStatusesCommand(
    private val messageIds: MessageStatusBody
) :
    BaseCommand<MessageStatusesResponse>(MessageStatusesResponse::class.java) {
    override fun execute(): MessageStatusesResponse {
        return api.sendMessageStatuses(messageIds).execute().body()!!
    }

}
