/*
 * Holds a section title row. bindTitle sets the text and lets the caller show or hide it, so one
 * holder serves both states.
 */
package category

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dialog.setVisibilityState
import com.foodsoul.presentation.base.view.base.BaseTextView
import kz.FoodSoul.AtyrauHutorok.R

class CategoryTitleHolder constructor(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    private val titleView = itemView.findViewById<BaseTextView>(R.id.category_title)!!
    fun bindTitle(title: String, shown: Boolean) {
        titleView.text = title
        titleView.setVisibilityState(shown)
    }
}
