/*
 * Fills the frame with a DistrictMapView and passes the host's lifecycle events and the selection
 * listeners straight to it. setup reads the saved city and stores a drawing step as the map's init
 * callback, then clears the map. That step draws districts and pickups as the flags ask, then
 * moves the camera. It aims at the city's coordinates, or at the centre of its pickups when those
 * coordinates are missing or do not parse.
 */
package com.foodsoul.presentation.feature.pickup.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import app.prefs.LocationPrefs
import app.ui.GeoMapUtils
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.pickup.PickupAddress
import map.DistrictMapView

/**
 * The map of the chosen city with its pickup points and/or its delivery districts.
 * The screen hands [lifecycleObserver] to its lifecycle, so the Google map follows it.
 */
class BranchAddressMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val districtMap = DistrictMapView(context)

    /**
     * Each event is passed on unchanged; this view registers the observer with no lifecycle
     * itself.
     */
    val lifecycleObserver: LifecycleObserver = LifecycleEventObserver { _, event -> districtMap.onLifecycleEvent(event) }

    init {
        addView(districtMap, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    // Draws the city's pickup points and/or districts once the map is ready, centred on the city
    fun setup(showPickups: Boolean, showDistricts: Boolean) {
        // Without a saved city nothing is touched, so the map keeps any earlier callback and
        // drawings.
        val city = LocationPrefs.getCity() ?: return
        val pickups = city.pickupAddresses.orEmpty()
        districtMap.mapOnInit = {
            if (showDistricts) districtMap.showCity(city)
            if (showPickups) districtMap.showPickupAddresses(pickups)
            val latitude = city.coordinates?.latitude?.toDoubleOrNull()
            val longitude = city.coordinates?.longitude?.toDoubleOrNull()
            val center = if (latitude != null && longitude != null) {
                // Both coordinate strings must parse as numbers, e.g. "43.2" and "76.9"; if either
                // is null or unparsable, the camera goes to the pickups' centre.
                GeoCoordinates(latitude, longitude)
            } else {
                GeoMapUtils.calculateCenter(pickups)
            }
            districtMap.moveCamera(center, CITY_ZOOM)
        }
        districtMap.clearMap()
    }

    fun setSelectAddressListener(listener: (PickupAddress) -> Unit) {
        districtMap.selectPickupAddressListener = listener
    }

    fun setSelectDistrictListener(listener: (district: District, type: String) -> Unit) {
        districtMap.selectDistrictListener = listener
    }

    private companion object {
        /**
         * Zoom level on the Google Maps scale, where higher numbers are closer; setup uses it for
         * every camera move.
         */
        const val CITY_ZOOM = 11f
    }
}
