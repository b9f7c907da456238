package api.command

import com.foodsoul.data.ws.response.VacanciesResponse
import fa.m_2

internal class GetVacanciesCommand : BaseCommand<VacanciesResponse>(VacanciesResponse::class.java) {
    override fun execute(): VacanciesResponse {
        val requestParams = m_2().apply {
            u("timestamp", timestamp)
        }
        return api.getVacancies(requestParams).b().a()!!
    }

    override val cacheKey: String
        get() = "vacancies"

}
