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
import app.util.DisplayUtils
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.pickup.PickupAddress
import com.google.android.gms.maps.model.LatLng
import com.maps.NestedMapView
import display.ScreenRatio
import j8.b_2
import j8.c_2
import kz.FoodSoul.AtyrauHutorok.R
import l8.d_2

class DistrictMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : BaseMapView(context, attrs, defStyleAttr) {

    override var selectPickupAddressListener: ((PickupAddress) -> Unit)? = null
    override var mapOnInit: (() -> Unit)? = null
    override var selectAddressListener: ((GeoCoordinates, List<District>?) -> Unit)? = null
    override var cameraMoveListener: ((GeoCoordinates) -> Unit)? = null
    override var selectDistrictListener: ((District, String) -> Unit)? = null
    private val mapView by bindChildView<NestedMapView>(R.id.geolocationGoogleMap)
    private var googleMap: c_2? = null
    private var markers: List<d_2> = listOf()
    private var lastOrientation = -1
    private var created: Boolean = false

    init {
        LinearLayout.inflate(
            context,
            R.layout.custom_dialog_geolocation_google_map,
            this
        )

    }

    override fun showCity(city: City?) {
        googleMap?.let { map ->
            val districts = city?.districts
            val locationPointArray = arrayListOf<LatLng>()
            districts?.forEach { district ->
                val address = district.name
                val color = district.polygons?.color ?: "FFFFFF"
                district.polygons?.coordinates?.forEach { polygon ->
                    val polygonOptions = l8.h_2()
                        .y(3f)
                        .x(Color.parseColor("#$color"))
                        .g(Color.parseColor("#40$color"))

                    polygon.forEach { coords ->
                        polygonOptions.c(LatLng(coords[0].toDouble(), coords[1].toDouble()))
                    }

                    GeoMapUtils.instance.calculateCentroid(polygonOptions.l().map {
                        GeoCoordinates(it.a, it.b)
                    }).let {
                        LatLng(it.latitude, it.longitude).also { latLng ->
                            locationPointArray.add(latLng)
                            val icon = PolygonChecker.instance.createMarkerOptions(
                                context = context,
                                pinColor = PolygonChecker.instance.getPinColor(latLng),
                                text = address,
                                defaultTextSize = 15,
                                minTextSize = 12,
                                targetColor = Color.parseColor("#$color"),
                                markerId = district.id.toString()
                            )

                            icon?.let {
                                map.a(it)?.e(district.id)
                            }
                        }
                    }
                    map.b(polygonOptions).apply {
                        c(district.id)
                        b(true)
                    }
                }
            }

            if (districts != null) {
                map.j(
                    DistrictInfoWindowAdapter(
                        context = context,
                        districts = districts
                    )
                )
            }

            map.o {
                it.f()
                val itemId = it.c()
                val district =
                    districts?.find { itemId is Int && it.id == itemId }
                if (null != district) {
                    selectDistrictListener?.invoke(district, "FROM_POPUP")
                }
            }
            map.p {
                val itemId = it.a()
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

    override fun showPickupAddresses(pickupAddresses: List<PickupAddress>?) {
        googleMap?.let {
            if (pickupAddresses != null && pickupAddresses.isNotEmpty()) {
                markers = PolygonChecker.instance.addPickupMarkers(context, it, pickupAddresses)
            }
            it.o {
                it.f()
                val itemId = it.c()
                val pickupAddress =
                    pickupAddresses?.find { itemId is Int && it.id == itemId }
                if (null != pickupAddress) {
                    selectPickupAddressListener?.invoke(pickupAddress)
                }
            }
        }
    }

    override fun showAddress(title: String) {
        markers.find {
            it.d() == title
        }?.f()
    }

    override fun moveCamera(latLng: GeoCoordinates, zoom: Float) {
        googleMap?.h(b_2.b(LatLng(latLng.latitude, latLng.longitude),  zoom))
    }

    override fun clearMap() {
        if (!created) {
            mapView.b(null)
            mapView.f()
        }
        updateMapHeight(context.resources.configuration.orientation)
        mapView.post { initMap() }
    }

    override fun onLifecycleEvent(event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                if (created) {
                    return
                }
                mapView.b(null)
                created = true
            }

            Lifecycle.Event.ON_START -> {
                mapView.f()
            }

            Lifecycle.Event.ON_RESUME -> {
                mapView.e()
            }

            Lifecycle.Event.ON_PAUSE -> {
                mapView.d()
            }

            Lifecycle.Event.ON_STOP -> {
                mapView.g()
            }

            Lifecycle.Event.ON_DESTROY -> {
                mapView.c()
            }

            else -> {}
        }
    }

    override fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        googleMap?.q(left, top, right, bottom)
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
            val params = (mapView.layoutParams as? LinearLayout.LayoutParams)
            val screenHeight = DisplayUtils.instance.getScreenHeight(context)
            val ratio = ScreenRatio.instance.getRatio()
            val height = screenHeight / ratio
            params?.height = height.toInt()
            lastOrientation = orientation
        }
    }

    private fun setCameraIdleListener(googleMap: c_2) {
        googleMap.n {
            onCameraMoved(googleMap)
        }
    }

    private fun setupMap(googleMap: c_2) {
        googleMap.g().a(false)
        googleMap.i(true)
        googleMap.k(l8.c_2(ThemeOptions.instance.getMapStyle()))
        setCameraIdleListener(googleMap)
    }

    private fun onCameraMoved(googleMap: c_2) {
        val position = googleMap.e()
        val latLng = position.a
        this.cameraMoveListener?.invoke(GeoCoordinates(latLng.a, latLng.b))
    }

    private fun initMap() {
        mapView.a(::onMapReady)
    }

    private fun onMapReady(googleMap: c_2) {
        this.googleMap = googleMap
        setupMap(googleMap)
        mapOnInit?.invoke()
    }
}
