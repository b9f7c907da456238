package api.command

import com.foodsoul.data.ws.response.ClientResponse
import fa.m_2
import app.prefs.UserPreferences

internal class GetClientCommand : BaseCommand<ClientResponse>(ClientResponse::class.java) {

    override val cacheKey: String
        get() = "ClientCommand${UserPreferences.savedValueForCurrentKey}"

    override fun execute(): ClientResponse {
        val requestParams = m_2().apply {
            u("timestamp", timestamp)
        }
        return api.getClient(requestParams).b()
            .a()!!.apply {
                if (this.isCache.not() && this.isError.not()) {
                    UserPreferences.client = this.data
                }
            }
    }
}
