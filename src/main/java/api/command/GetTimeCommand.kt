/*
 * Asks for the server time through cacheApi.
 */
package api.command

import com.foodsoul.data.ws.response.TimeResponse
import com.google.gson.JsonObject
import java.util.Calendar

internal class GetTimeCommand : BaseCommand<TimeResponse>(TimeResponse::class.java) {
    override fun execute(): TimeResponse {
        // Current device time in whole seconds, computed fresh instead of using the inherited
        // timestamp; 1700000000500 ms becomes 1700000000.
        val timestamp = Calendar.getInstance().timeInMillis / 1000
        val requestParams = JsonObject().apply {
            addProperty("timestamp", timestamp)
        }
        return cacheApi.getTime(requestParams).execute().body()!!
    }

}
