/*
 * Loads vacancy lists through AsyncManager and keeps the last successful list in memory, answering
 * later loads from it unless a reload is forced. findVacancy searches that cache and, on a miss,
 * forces a reload and searches the refreshed list. Results and errors reach callers through
 * ResultHandler callbacks, while cancelRequests and clearCache drop pending work and the cached
 * list.
 */
package app.vacancy

import api.command.GetVacanciesCommand
import app.async.AsyncManager
import app.callbacks.ErrorReportingResultHandler
import app.callbacks.ResultHandler
import com.foodsoul.data.dto.vacancies.Vacancy
import com.foodsoul.data.ws.response.VacanciesResponse
import com.foodsoul.domain.exception.NoInternetException

class VacancyRepository(private val asyncManager: AsyncManager) : VacancySource {
    private val vacancies: MutableList<Vacancy> = mutableListOf()

    override fun loadVacancies(callback: ResultHandler<List<Vacancy>>?, forceReload: Boolean) {
        // An empty cache counts as not loaded, so an empty server result is fetched again on each
        // call.
        if (!forceReload && vacancies.isNotEmpty()) {
            callback?.onSuccess(vacancies)
            return
        }
        val getVacanciesCommand = GetVacanciesCommand()
        val getVacanciesHandler = ResultHandler<VacanciesResponse>()
        // The caller's disposed flag, progress view and cancel action are copied onto the request
        // handler; with no caller the handler is not disposed.
        getVacanciesHandler.disposed = callback?.disposed ?: false
        getVacanciesHandler.onError = ErrorHandler(callback)
        // A null data field is treated as an empty list, and the cache is replaced as a whole
        // rather than merged.
        getVacanciesHandler.onSuccess = { data ->
            val newVacancies = data.data ?: emptyList()
            vacancies.clear()
            vacancies.addAll(newVacancies)
            callback?.onSuccess(newVacancies)
        }
        getVacanciesHandler.progressView = callback?.progressView
        getVacanciesHandler.onCancel = callback?.onCancel
        asyncManager.execute(getVacanciesCommand, getVacanciesHandler, !forceReload)
    }

    override fun findVacancy(id: String, callback: ErrorReportingResultHandler<Vacancy>) {
        val vacancy = vacancies.find { it.id == id }

        if (vacancy != null) {
            callback.onSuccess(vacancy)
        } else {
            // Not cached: force a reload and search again when it has come
            callback.dispose()
            val reload = ResultHandler<List<Vacancy>>()
            reload.onError = { error -> callback.onError(error) }
            // If the id is still absent after a successful reload, the caller gets a
            // NoInternetException.
            reload.onSuccess = {
                val refreshedVacancy = vacancies.find { it.id == id }
                if (refreshedVacancy != null)
                    callback.onSuccess(refreshedVacancy)
                else
                    callback.onError(NoInternetException())
            }
            loadVacancies(reload, true)
        }
    }

    override fun cancelRequests() = asyncManager.clearDisposables()

    override fun clearCache() = vacancies.clear()

    private class ErrorHandler(private val callback: ResultHandler<List<Vacancy>>?) : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            callback?.onError(error)
        }
    }
}
