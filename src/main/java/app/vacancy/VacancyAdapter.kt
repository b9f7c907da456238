/*
 * Adapter for a list of Vacancy items. onCreateItemViewHolder inflates list_item_vacancy without
 * attaching it, and onBindItemViewHolder passes the item at the position to
 * VacancyViewHolder.bind, which fills the picture, name and salary. Item lookup and click dispatch
 * come from BaseListAdapter.
 */
package app.vacancy

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.dialog.setVisibilityState
import com.foodsoul.data.dto.vacancies.Vacancy
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import kz.FoodSoul.AtyrauHutorok.R

// The open vacancies: picture, name and salary; a tap opens the vacancy
class VacancyAdapter : BaseListAdapter<Vacancy, VacancyAdapter.VacancyViewHolder>() {

    fun setOnVacancyClickListener(listener: (Vacancy) -> Unit) {
        // The item handed over may be null; the listener runs only for a non-null vacancy.
        setOnItemClick { vacancy -> vacancy?.let(listener) }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): VacancyViewHolder =
        VacancyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_vacancy, parent, false))

    override fun onBindItemViewHolder(holder: VacancyViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class VacancyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * requireViewById throws IllegalArgumentException when the row layout lacks the id, so a
         * broken layout fails when the holder is created rather than at bind.
         */
        private val image: WebImageView = ViewCompat.requireViewById(itemView, R.id.vacancy_item_image)
        private val name: BaseTextView = ViewCompat.requireViewById(itemView, R.id.vacancy_item_name)
        private val salary: BaseTextView = ViewCompat.requireViewById(itemView, R.id.vacancy_item_salary)

        fun bind(vacancy: Vacancy) {
            // Rows are recycled, so visibility is set on every bind, for true and false alike;
            // loadImage runs only for a non-empty URL.
            image.setVisibilityState(!vacancy.imageFull.isNullOrEmpty())
            if (!vacancy.imageFull.isNullOrEmpty()) {
                image.loadImage(vacancy.imageFull, imageAspectRatio = true)
            }
            name.text = vacancy.name.orEmpty()
            salary.text = vacancy.salary.orEmpty()
            salary.setVisibilityState(!vacancy.salary.isNullOrEmpty())
        }
    }
}
