package map

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.foodsoul.data.dto.locations.District
import j8.c_2
import kz.FoodSoul.AtyrauHutorok.R
import l8.d_2
import marker.DistrictMarkerHolder

class DistrictInfoWindowAdapter(
    private val context: Context,
    private val districts: List<District>
) : c_2.b_2 {

    override fun b(marker: d_2): View? {
        val markerId = marker.b()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Resolve layout for info window
        val infoWindowView: View = inflater.inflate(R.layout.custom_map_marker, LinearLayout(context), false)
        val district = districts.find { markerId == it.id.toString() }
        return if (district != null) {
            val markerHolder = DistrictMarkerHolder(infoWindowView)
            markerHolder.bindDistrict(district)
            markerHolder.getView()
        } else {
            null
        }
    }

    override fun a(marker: d_2): View? {
        return null
    }
}
