/*
 * Shows LocationModel rows supplied through BaseListAdapter and reports the tapped row's modelId
 * to the listener. For district rows it also shows delivery hours. It finds the district by id
 * inside the city stored in LocationPrefs, and DeliveryRules supplies the period and whether the
 * district is open now. For every other model type the info container is hidden.
 */
package app.location2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.cart.DeliveryRules
import app.cart.TranslatedStrings
import app.dialog.bindChildView
import app.dialog.getColorCompat
import app.dialog.hide
import app.dialog.resolveThemeColor
import app.dialog.setVisibilityState
import app.dialog.show
import app.prefs.LocationPrefs
import com.foodsoul.data.dto.locations.LocationModel
import com.foodsoul.data.dto.locations.LocationModelType
import kz.FoodSoul.AtyrauHutorok.R

class LocationListAdapter(
    val listener: (String?) -> Unit
) : BaseListAdapter<LocationModel, LocationListAdapter.LocationViewHolder>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_location_list, parent, false)
        return LocationViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: LocationViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val iconView: ImageView by itemView.bindChildView(R.id.item_location_icon)
        private val nameView: TextView by itemView.bindChildView(R.id.item_location_name)
        private val workTimeView: TextView = itemView.findViewById(R.id.item_location_work_time)!!
        private val openView: TextView = itemView.findViewById(R.id.item_location_work)!!
        private val closeView: TextView = itemView.findViewById(R.id.item_location_not_work)!!
        private val infoContainer: LinearLayout =
            itemView.findViewById(R.id.location_info_container)!!

        private val mainTextColor: Int = itemView.context.resolveThemeColor(R.attr.colorMainTextLight)

        private val dayOffColor: Int = itemView.context.getColorCompat(R.color.pinkish_red)
        private val openColor: Int = itemView.context.getColorCompat(R.color.pea_green)

        /**
         * Updated on each bind, so the single click listener set in init always reports the model
         * currently shown in this recycled holder.
         */
        private var modelId: String? = null

        init {
            itemView.setOnClickListener { view ->
                listener(modelId)
            }
        }

        fun bind(model: LocationModel) {
            modelId = model.modelId
            iconView.setImageResource(model.iconResId)
            nameView.text = model.name

            // The enum is compared by reference.
            if (model.modelType === LocationModelType.DISTRICT) {
                infoContainer.visibility = View.VISIBLE
                // With no stored city, or no district whose id equals the numeric modelId, bind
                // returns early. The container stays visible, and the work-time and open/closed
                // views keep whatever an earlier bind set. For district rows modelId must be
                // numeric, since toInt throws otherwise.
                val city = LocationPrefs.instance.getCity() ?: return

                val district = city.districts
                    ?.find { it.id == modelId?.toInt() }
                    ?: return

                val period = DeliveryRules.getDeliveryPeriod(time = district.workTime)
                workTimeView.show()
                val isOpen = DeliveryRules.isOpenAt(time = district.workTime)

                // For all-day delivery the 24/7 text is shown in the open color and both status
                // labels are hidden.
                if (period.isAllDay) {
                    workTimeView.text = TranslatedStrings.getString(R.string.location_we_deliver_24_7)
                    workTimeView.setTextColor(openColor)
                    openView.hide()
                    closeView.hide()
                } else {
                    // A day off shows the day-off text in dayOffColor and hides both labels.
                    // Otherwise the period text is shown with a trailing comma, and exactly one of
                    // the open and closed labels is visible, chosen by isOpen. For example, isOpen
                    // true shows open and hides closed.
                    val isDayOff = period.isDayOff
                    workTimeView.setTextColor(if (isDayOff) dayOffColor else mainTextColor)

                    workTimeView.text = if (isDayOff) TranslatedStrings.getString(R.string.about_day_off) else "$period,"
                    openView.setVisibilityState(isOpen && !isDayOff)
                    closeView.setVisibilityState(!isOpen && !isDayOff)
                }
            } else {
                // Non-district rows hide the whole info container, including the work time and
                // both labels.
                infoContainer.hide()
            }
        }

    }
}
