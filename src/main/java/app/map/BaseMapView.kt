/*
 * An abstract LinearLayout that fixes a map widget contract. Callers push padding, lifecycle
 * events, a city, pickup addresses, an address title and camera moves into the view. The view
 * reports user actions back through assignable function-type listeners: pickup selection, address
 * selection with optional districts, district selection with a city alias, camera moves and map
 * initialisation.
 */
package app.map

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.lifecycle.Lifecycle
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.pickup.PickupAddress

abstract class BaseMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    abstract fun setMapPadding(start: Int, top: Int, end: Int, bottom: Int)

    abstract fun onLifecycleEvent(event: Lifecycle.Event)

    abstract fun showCity(city: City)

    abstract fun showPickupAddresses(addresses: List<PickupAddress>)

    abstract fun showAddress(title: String)

    abstract fun moveCamera(location: GeoCoordinates, zoom: Float)

    abstract var selectPickupAddressListener: (address: PickupAddress) -> Unit

    /**
     * The districts argument is nullable, so handlers must allow for no district list.
     */
    abstract var selectAddressListener: (geocode: GeoCoordinates, districts: List<District>?) -> Unit

    abstract var selectDistrictListener: (district: District, cityAlias: String) -> Unit

    abstract var cameraMoveListener: (geocode: GeoCoordinates) -> Unit

    abstract var mapOnInit: () -> Unit

    abstract fun clearMap()

}
