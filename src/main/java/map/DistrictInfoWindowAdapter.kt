/*
 * Supplies custom info windows for district markers on a Google map. It matches the marker's
 * snippet against each district's id as a string, then binds the matching district into a freshly
 * inflated marker layout.
 */
package map

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.foodsoul.data.dto.locations.District
import com.google.android.gms.maps.GoogleMap
import kz.FoodSoul.AtyrauHutorok.R
import com.google.android.gms.maps.model.Marker
import marker.DistrictMarkerHolder

class DistrictInfoWindowAdapter(
    private val context: Context,
    private val districts: List<District>
) : GoogleMap.InfoWindowAdapter {

    override fun getInfoWindow(marker: Marker): View? {
        val markerId = marker.snippet
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Resolve layout for info window
        val infoWindowView: View = inflater.inflate(R.layout.custom_map_marker, LinearLayout(context), false)
        val district = districts.find { markerId == it.id.toString() }
        // Returning null for an unmatched marker, together with null from getInfoContents, makes
        // the map fall back to its default info window.
        return if (district != null) {
            val markerHolder = DistrictMarkerHolder(infoWindowView)
            markerHolder.bindDistrict(district)
            markerHolder.getView()
        } else {
            null
        }
    }

    override fun getInfoContents(marker: Marker): View? {
        return null
    }
}
