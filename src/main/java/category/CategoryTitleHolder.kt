package category

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dialog.setVisibilityStateOptional
import com.foodsoul.presentation.base.view.base.BaseTextView
import kz.FoodSoul.AtyrauHutorok.R

internal class CategoryTitleHolder internal constructor(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    private val titleView = itemView.findViewById<BaseTextView>(R.id.category_title)
    fun bindTitle(title: String, roaming: Boolean) {
        titleView.text = title
        titleView.setVisibilityStateOptional(roaming)
    }
}
