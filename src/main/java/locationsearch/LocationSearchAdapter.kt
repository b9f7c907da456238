/*
 * Shows geocoded address results in a list, where each row has a pin icon, the address's display
 * text and, when it has one, its description. Tapping a row passes that row's address to the
 * listener given to the adapter. Rows are inflated in onCreateItemViewHolder and filled by the
 * holder's bind for the item at the bound position.
 */
package locationsearch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.bindChildView
import com.foodsoul.data.dto.geolocation.GeoAddress
import kz.FoodSoul.AtyrauHutorok.R
import app.base.BaseListAdapter

class LocationSearchAdapter(
    val listener: (GeoAddress?) -> Unit
) : BaseListAdapter<GeoAddress, LocationSearchAdapter.LocationViewHolder>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_search_location_list,
            parent,
            false
        )
        return LocationViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: LocationViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView by itemView.bindChildView<ImageView>(R.id.item_location_icon)
        private val nameView by itemView.bindChildView<TextView>(R.id.item_location_name)
        private val descriptionView by itemView.bindChildView<TextView>(R.id.item_location_description)

        /**
         * Holds the address last bound, so the one click listener set in init reports the current
         * item after the holder is recycled; it stays null until the first bind.
         */
        private var address: GeoAddress? = null

        fun bind(model: GeoAddress) {
            address = model
            iconView.setImageResource(R.drawable.ic_mappin)
            nameView.text = model.display
            val description = model.description
            // An empty description hides the view with GONE so it takes no space; the old text
            // stays in the view but is not shown.
            val descriptionVisible =
                if (description.isNotEmpty()) {
                    descriptionView.text = description
                    View.VISIBLE
                } else {
                    View.GONE
                }
            descriptionView.visibility = descriptionVisible
        }

        init {
            itemView.setOnClickListener {
                listener.invoke(address)
            }
        }
    }
}
