/*
 * Fetches vacancies through the main API with the inherited timestamp. The constant key
 * "vacancies" keeps a single cache entry whatever the location or language.
 */
package api.command

import com.foodsoul.data.ws.response.VacanciesResponse
import com.google.gson.JsonObject

internal class GetVacanciesCommand : BaseCommand<VacanciesResponse>(VacanciesResponse::class.java) {
    override fun execute(): VacanciesResponse {
        val requestParams = JsonObject().apply {
            addProperty("timestamp", timestamp)
        }
        return api.getVacancies(requestParams).execute().body()!!
    }

    override val cacheKey: String
        get() = "vacancies"

}
