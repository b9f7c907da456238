/*
 * Shows a list of Sale items in a RecyclerView with change animations turned off. Each row is
 * inflated from list_item_sale, and binding hands the Sale at that position to the row's
 * SalesItemView.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.sale.Sale
import com.foodsoul.presentation.feature.sale.view.SalesItemView
import kz.FoodSoul.AtyrauHutorok.R
import app.base.BaseListAdapter

class SalesAdapter : BaseListAdapter<Sale, SalesAdapter.SalesViewHolder>() {
    init {
        setAnimateChanges(false)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): SalesViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.list_item_sale, parent, false)
        return SalesViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: SalesViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    inner class SalesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The root view of list_item_sale must be a SalesItemView, or this cast throws
         * ClassCastException when the holder is created.
         */
        private val salesView = itemView as SalesItemView

        fun bind(item: Sale) {
            salesView.bindSale(item)
        }
    }
}
