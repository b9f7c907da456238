/*
 * Hosts a Google map that draws a city's districts as colored polygons with labelled centroid
 * markers and shows pickup-point markers. It reports camera stops and district or pickup
 * selections through the listener properties. clearMap creates and starts the inner map view if
 * needed, then posts initMap, whose async callback stores googleMap, styles it and calls
 * mapOnInit. Until then googleMap is null, so showCity, showPickupAddresses, moveCamera and
 * setMapPadding do nothing. The created flag is shared by clearMap and the ON_CREATE event so the
 * inner view's onCreate runs once.
 */
package map

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.lifecycle.Lifecycle
import app.dialog.bindChildView
import app.dialog.isNotEmpty
import app.map.BaseMapView
import app.prefs.ThemeOptions
import app.ui.GeoMapUtils
import app.dialog.getScreenHeight
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.pickup.PickupAddress
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.maps.NestedMapView
import display.ScreenRatio
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import kz.FoodSoul.AtyrauHutorok.R
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PolygonOptions

class DistrictMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : BaseMapView(context, attrs, defStyleAttr) {

    override var selectPickupAddressListener: (PickupAddress) -> Unit = {}
    override var mapOnInit: () -> Unit = {}
    override var selectAddressListener: (GeoCoordinates, List<District>?) -> Unit = { _, _ -> }
    override var cameraMoveListener: (GeoCoordinates) -> Unit = {}
    override var selectDistrictListener: (District, String) -> Unit = { _, _ -> }
    private val mapView by bindChildView<NestedMapView>(R.id.geolocationGoogleMap)
    private var googleMap: GoogleMap? = null
    /**
     * Holds pickup markers only, searched by title in showAddress; district markers are not kept
     * here.
     */
    private var markers: List<Marker> = listOf()
    /**
     * Starts at -1, which matches no orientation constant, so the first updateMapHeight call
     * always sets a height.
     */
    private var lastOrientation = -1
    private var created: Boolean = false

    init {
        LinearLayout.inflate(
            context,
            R.layout.custom_dialog_geolocation_google_map,
            this
        )

    }

    override fun showCity(city: City) {
        googleMap?.let { map ->
            val districts = city?.districts
            val locationPointArray = arrayListOf<LatLng>()
            districts?.forEach { district ->
                val districtName = district.name
                // Missing polygon data falls back to white; the color is hex without the leading
                // hash, which is added when parsing.
                val color = district.polygons?.color ?: "FFFFFF"
                // Each polygon of a district gets its own outline, marker and tag, so a district
                // with two polygons gets two markers. The fill reuses the color behind a 0x40
                // alpha prefix, about a quarter opacity, so "FF0000" becomes "#40FF0000".
                district.polygons?.coordinates?.forEach { polygon ->
                    val polygonOptions = PolygonOptions()
                        .strokeWidth(3f)
                        .strokeColor(Color.parseColor("#$color"))
                        .fillColor(Color.parseColor("#40$color"))

                    // Each point is read as latitude first, then longitude.
                    polygon.forEach { coords ->
                        polygonOptions.add(LatLng(coords[0].toDouble(), coords[1].toDouble()))
                    }

                    // The label marker is placed at the centroid computed from the polygon's
                    // points.
                    GeoMapUtils.calculateCentroid(polygonOptions.points.map {
                        GeoCoordinates(it.latitude, it.longitude)
                    }).let {
                        LatLng(it.latitude, it.longitude).also { latLng ->
                            locationPointArray.add(latLng)
                            val icon = PolygonChecker.createMarkerOptions(
                                context = context,
                                pinColor = PolygonChecker.getPinColor(latLng),
                                text = districtName,
                                defaultTextSize = 15,
                                minTextSize = 12,
                                targetColor = Color.parseColor("#$color"),
                                markerId = district.id.toString()
                            )

                            // A null marker option adds nothing; otherwise the marker is tagged
                            // with the district id so info window clicks can find the district.
                            icon?.let {
                                map.addMarker(it)?.setTag(district.id)
                            }
                        }
                    }
                    // Tagging the polygon with the district id and making it clickable lets the
                    // polygon click listener below resolve the district.
                    map.addPolygon(polygonOptions).apply {
                        setTag(district.id)
                        setClickable(true)
                    }
                }
            }

            if (districts != null) {
                map.setInfoWindowAdapter(
                    DistrictInfoWindowAdapter(
                        context = context,
                        districts = districts
                    )
                )
            }

            // GoogleMap keeps one info window click listener, so this replaces one set by
            // showPickupAddresses; whichever of the two runs last decides what a window click
            // does. The district is matched by the marker's Int tag and reported as FROM_POPUP.
            map.setOnInfoWindowClickListener {
                it.showInfoWindow()
                val itemId = it.tag
                val district =
                    districts?.find { itemId is Int && it.id == itemId }
                if (null != district) {
                    selectDistrictListener?.invoke(district, "FROM_POPUP")
                }
            }
            // A polygon whose tag is not an Int, or whose id is not among this city's districts,
            // is ignored.
            map.setOnPolygonClickListener {
                val itemId = it.tag
                if (itemId is Int) {
                    val district =
                        districts?.find {
                            it.id == itemId
                        }
                    if (null != district) {
                        selectDistrictListener?.invoke(district, "FROM_POLYGON")
                    }
                }
            }
        }
    }

    override fun showPickupAddresses(pickupAddresses: List<PickupAddress>) {
        googleMap?.let {
            // An empty list adds no markers and keeps the previous marker list, but the click
            // listener below is still installed.
            if (pickupAddresses != null && pickupAddresses.isNotEmpty()) {
                markers = PolygonChecker.addPickupMarkers(context, it, pickupAddresses)
            }
            it.setOnInfoWindowClickListener {
                it.showInfoWindow()
                val itemId = it.tag
                val pickupAddress =
                    pickupAddresses?.find { itemId is Int && it.id == itemId }
                if (null != pickupAddress) {
                    selectPickupAddressListener?.invoke(pickupAddress)
                }
            }
        }
    }

    override fun showAddress(title: String) {
        // Opens the info window of the first pickup marker with exactly this title; nothing
        // matches before showPickupAddresses runs or after clearMap.
        markers.find {
            it.title == title
        }?.showInfoWindow()
    }

    override fun moveCamera(latLng: GeoCoordinates, zoom: Float) {
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latLng.latitude, latLng.longitude),  zoom))
    }

    override fun clearMap() {
        // clearMap may run before the ON_CREATE event; creating and starting the view here and
        // setting created keeps that event from calling onCreate again.
        if (!created) {
            mapView.onCreate(null)
            mapView.onStart()
            created = true
        }
        googleMap?.clear()
        markers = listOf()
        updateMapHeight(context.resources.configuration.orientation)
        mapView.post { initMap() }
    }

    override fun onLifecycleEvent(event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // Skipped when clearMap already created the view; the other events are always
                // forwarded.
                if (created) {
                    return
                }
                mapView.onCreate(null)
                created = true
            }

            Lifecycle.Event.ON_START -> {
                mapView.onStart()
            }

            Lifecycle.Event.ON_RESUME -> {
                mapView.onResume()
            }

            Lifecycle.Event.ON_PAUSE -> {
                mapView.onPause()
            }

            Lifecycle.Event.ON_STOP -> {
                mapView.onStop()
            }

            Lifecycle.Event.ON_DESTROY -> {
                mapView.onDestroy()
            }

            else -> {}
        }
    }

    override fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        googleMap?.setPadding(left, top, right, bottom)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateMapHeight(newConfig?.orientation)
    }

    private fun updateMapHeight(orientation: Int?) {
        if (null == orientation) {
            return
        }
        if (lastOrientation != orientation) {
            // If the layout params are not LinearLayout params, no height is set, but
            // lastOrientation is still updated.
            val params = (mapView.layoutParams as? LinearLayout.LayoutParams)
            val screenHeight = context.getScreenHeight()
            val ratio = ScreenRatio.ratio
            // For example, a 2000-pixel screen with a ratio of 2 gives a 1000-pixel map; toInt
            // drops any fraction.
            val height = screenHeight / ratio
            params?.height = height.toInt()
            lastOrientation = orientation
        }
    }

    private fun setCameraIdleListener(googleMap: GoogleMap) {
        // Reports the camera target only when movement stops, not during a gesture.
        googleMap.setOnCameraIdleListener {
            onCameraMoved(googleMap)
        }
    }

    private fun setupMap(googleMap: GoogleMap) {
        googleMap.uiSettings.setMapToolbarEnabled(false)
        googleMap.setBuildingsEnabled(true)
        googleMap.setMapStyle(MapStyleOptions(ThemeOptions.getMapStyle()))
        setCameraIdleListener(googleMap)
    }

    private fun onCameraMoved(googleMap: GoogleMap) {
        val position = googleMap.cameraPosition
        val latLng = position.target
        this.cameraMoveListener?.invoke(GeoCoordinates(latLng.latitude, latLng.longitude))
    }

    private fun initMap() {
        mapView.getMapAsync(::onMapReady)
    }

    /**
     * Storing googleMap first is what lets the show and camera methods work, and mapOnInit tells
     * the caller they now can.
     */
    private fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        setupMap(googleMap)
        mapOnInit?.invoke()
    }
}
