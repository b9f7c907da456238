/*
 * Shows one district in a marker info window: its name as the title, and a delivery line built
 * from the period that DeliveryRules derives from the district's work time.
 */
package marker

import android.view.View
import android.widget.TextView
import app.cart.DeliveryRules
import app.cart.TranslatedStrings
import com.foodsoul.data.dto.locations.District
import kz.FoodSoul.AtyrauHutorok.R

/** The info window of a district marker: the district's name and whether it delivers today. */
class DistrictMarkerHolder(private val view: View) {

    private val titleView: TextView = view.findViewById(R.id.marker_title)!!
    private val descriptionView: TextView = view.findViewById(R.id.marker_description)!!

    fun bindDistrict(district: District) {
        titleView.text = district.name
        val period = DeliveryRules.getDeliveryPeriod(time = district.workTime)
        // The order of the cases matters. An all-day or day-off period replaces the period text
        // entirely. Otherwise the period is followed by whether isOpenAt reports the district
        // open.
        descriptionView.text = when {
            period.isAllDay -> TranslatedStrings.getString(R.string.location_we_deliver_24_7)
            period.isDayOff -> TranslatedStrings.getString(R.string.about_day_off)
            DeliveryRules.isOpenAt(district.workTime) -> "$period, ${TranslatedStrings.getString(R.string.location_we_deliver)}"
            else -> "$period, ${TranslatedStrings.getString(R.string.location_we_not_deliver)}"
        }
    }

    fun getView(): View = view
}
