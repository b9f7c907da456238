package app.vacancy

import app.callbacks.ErrorReportingResultHandler
import app.callbacks.ResultHandler
import com.foodsoul.data.dto.vacancies.Vacancy

interface VacancySource {
    /**
     * The callback may be null. A forced reload skips any cached list.
     */
    fun loadVacancies(callback: ResultHandler<List<Vacancy>>?, forceReload: Boolean)
    fun findVacancy(id: String, callback: ErrorReportingResultHandler<Vacancy>)
    fun cancelRequests()
    fun clearCache()
}
