/*
 * Creates a fresh VacancyAdapter; VacanciesFragment uses it as the lazy initializer of its
 * adapter.
 */
package app.screens

import app.vacancy.VacancyAdapter

internal object VacancyAdapterFactory : () -> VacancyAdapter {
    override operator fun invoke(): VacancyAdapter {
        return VacancyAdapter()
    }
}
