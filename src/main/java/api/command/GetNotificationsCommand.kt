/*
 * Fetches a page of notifications, at most limit items after lastReceiveId, sending the timestamp
 * with the request.
 */
package api.command

import com.foodsoul.data.ws.response.NotificationResponse
import com.google.gson.JsonObject

class GetNotificationsCommand(
    private val lastReceiveId: String?,
    private val limit: Int
) : BaseCommand<NotificationResponse>(NotificationResponse::class.java) {

    override fun execute(): NotificationResponse {
        val params = JsonObject()
        params.addProperty("timestamp", timestamp)
        params.addProperty("last_receive_id", lastReceiveId)
        params.addProperty("limit", limit)
        return api.getNotifications(params).execute().body()!!
    }

    override val cacheKey: String? get() {
        // A null lastReceiveId appears as the text null, so a null id with limit 20 gives
        // GetNotificationsCommand_null20.
        return "GetNotificationsCommand_$lastReceiveId$limit"
    }
}
