/*
 * Builds a vertical list inside the given container, with one section per non-blank vacancy field.
 * Each section is inflated from one layout holding an icon, a translated title and the field's
 * text.
 */
package vacancy.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.cart.TranslatedStrings
import com.foodsoul.data.dto.vacancies.Vacancy
import com.foodsoul.presentation.base.view.base.BaseTextView
import kz.FoodSoul.AtyrauHutorok.R

// Fills a vacancy's details screen: one titled section with its icon for each part the vacancy has
class VacancyViewBuilder {

    fun showVacancy(vacancy: Vacancy, container: ViewGroup) {
        // Clearing first means a second call replaces the sections instead of appending to them.
        container.removeAllViews()
        val list = LinearLayout(container.context).apply { orientation = LinearLayout.VERTICAL }
        container.addView(list)
        addSection(list, R.drawable.ic_vacancy_title, R.string.text_data_vacancy_name, vacancy.name)
        addSection(list, R.drawable.ic_wallet, R.string.text_data_vacancy_salary, vacancy.salary)
        addSection(list, R.drawable.ic_vacancy_description, R.string.text_data_vacancy_description, vacancy.description)
        addSection(list, R.drawable.ic_vacancy_duties, R.string.text_data_vacancy_duties, vacancy.duties)
        addSection(list, R.drawable.ic_vacancy_requirements, R.string.text_data_vacancy_requirements, vacancy.requirements)
        addSection(list, R.drawable.ic_vacancy_conditions, R.string.text_data_vacancy_conditions, vacancy.conditions)
        // The count appears only when positive. Null, 0 or a negative value skips the section,
        // while 3 shows "3".
        addSection(list, R.drawable.ic_vacancy_cause, R.string.text_data_vacancy_count, vacancy.count?.takeIf { it > 0 }?.toString())
    }

    private fun addSection(list: LinearLayout, @DrawableRes icon: Int, @StringRes title: Int, text: String?) {
        // Null or blank text adds nothing, so a vacancy with only a name shows one section.
        if (text.isNullOrBlank()) return
        // Passing list with attachToRoot false gives the section its layout params without adding
        // it; addView below adds it.
        val section = LayoutInflater.from(list.context).inflate(R.layout.item_vacancy_section, list, false)
        // If the layout lacks one of these ids, the ?. call skips that part instead of throwing.
        section.findViewById<ImageView>(R.id.vacancy_section_icon)?.setImageResource(icon)
        section.findViewById<BaseTextView>(R.id.vacancy_section_title)?.text = TranslatedStrings.getString(title)
        section.findViewById<BaseTextView>(R.id.vacancy_section_text)?.text = text
        list.addView(section)
    }
}
