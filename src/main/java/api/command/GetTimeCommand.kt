package api.command

import com.foodsoul.data.ws.response.TimeResponse
import fa.m_2
import java.util.Calendar

internal class GetTimeCommand : BaseCommand<TimeResponse>(TimeResponse::class.java) {
    override fun execute(): TimeResponse {
        val timestamp = Calendar.getInstance().timeInMillis / 1000
        val requestParams = m_2().apply {
            u("timestamp", timestamp)
        }
        return cacheApi.getTime(requestParams).b().a()!!
    }

}
