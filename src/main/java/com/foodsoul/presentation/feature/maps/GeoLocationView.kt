package com.foodsoul.presentation.feature.maps

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.dialog.dpToPxInt
import app.prefs.LocationPrefs
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import kz.FoodSoul.AtyrauHutorok.R
import map.DistrictMapView

/**
 * A Google map to pin an address on: the point under the pin in the middle of the map is the address.
 * The screen adds the view to its lifecycle, so the map follows it; each time the camera stops, the
 * camera move listener gets the point under the pin.
 */
class GeoLocationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleEventObserver {

    private val districtMap = DistrictMapView(context)
    private val pinView = ImageView(context).apply { setImageResource(R.drawable.ic_mappin) }

    init {
        addView(districtMap, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        districtMap.onLifecycleEvent(event)
    }

    /**
     * Opens the map at [startLocation] (at the chosen city when null).
     * @param showDistricts draws the city's delivery districts
     * @param showPin puts the pin over the middle of the map
     * @param bottomPadding the height in dp covered by the screen's buttons at the bottom of the map
     */
    fun setup(startLocation: GeoCoordinates?, showDistricts: Boolean, showPin: Boolean, bottomPadding: Int) {
        val paddingPx = context.dpToPxInt(bottomPadding)
        val city = LocationPrefs.getCity()
        districtMap.mapOnInit = {
            if (showDistricts && city != null) districtMap.showCity(city)
            districtMap.setMapPadding(0, 0, 0, paddingPx)
            if (startLocation != null) {
                districtMap.moveCamera(startLocation, ADDRESS_ZOOM)
            } else {
                val latitude = city?.coordinates?.latitude?.toDoubleOrNull()
                val longitude = city?.coordinates?.longitude?.toDoubleOrNull()
                if (latitude != null && longitude != null) {
                    districtMap.moveCamera(GeoCoordinates(latitude, longitude), CITY_ZOOM)
                }
            }
        }
        removeView(pinView)
        if (showPin) {
            // The tip of the pin stands on the camera target, which the bottom padding lifts by half its height
            val size = context.dpToPxInt(PIN_SIZE)
            addView(pinView, LayoutParams(size, size, Gravity.CENTER).apply {
                bottomMargin = (paddingPx + size) / 2
            })
        }
        districtMap.clearMap()
    }

    fun setCameraMoveListener(listener: (GeoCoordinates) -> Unit) {
        districtMap.cameraMoveListener = listener
    }

    private companion object {
        const val ADDRESS_ZOOM = 16f
        const val CITY_ZOOM = 11f
        const val PIN_SIZE = 40
    }
}
