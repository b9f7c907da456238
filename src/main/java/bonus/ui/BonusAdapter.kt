/*
 * Renders BonusReport entries in a RecyclerView through BaseListAdapter. Each row is inflated from
 * the bonus layout, and its holder hands the report at that position to the row view.
 */
package bonus.ui

import app.base.BaseListAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.bonuses.BonusReport
import com.foodsoul.presentation.feature.bonus.view.BonusItemView
import kz.FoodSoul.AtyrauHutorok.R

class BonusAdapter : BaseListAdapter<BonusReport, BonusAdapter.BonusViewHolder>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BonusViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_bonus, parent, false)
        return BonusViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: BonusViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class BonusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast requires the root of list_item_bonus to be a BonusItemView; any other root
         * throws ClassCastException when a holder is created.
         */
        private val bonusItemView: BonusItemView = itemView as BonusItemView

        fun bind(bonusReport: BonusReport) {
            bonusItemView.bind(bonusReport)
        }
    }

}
