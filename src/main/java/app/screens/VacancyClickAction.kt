/*
 * Handles a vacancy tap by navigating the router to that vacancy's details screen, built from its
 * id, with false as navigateTo's second argument.
 */
package app.screens

import app.dialog.ResourceStrings
import app.navigation.ScreenRegistry
import com.foodsoul.data.dto.vacancies.Vacancy
import app.dialog.getRouter

internal object VacancyClickAction : (Vacancy) -> Unit {
    override operator fun invoke(it: Vacancy) {
        onVacancyClick(it)
    }

    private fun onVacancyClick(it: Vacancy) {
        getRouter().navigateTo(ScreenRegistry.vacancyDetailsScreen(it.id), false)
    }
}
