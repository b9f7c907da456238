package map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import androidx.annotation.ColorInt
import app.dialog.dpToPxInt
import app.prefs.ThemeOptions
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.pickup.PickupAddress
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/** Geometry and markers of the delivery map: which polygon holds a point, district labels, pickup pins. */
object PolygonChecker {

    /** Where a label stands on the map and the colour of the plate behind its text. */
    class Pin(val position: LatLng, @ColorInt val color: Int)

    // Widest a district label may be before its text shrinks
    private const val MAX_LABEL_WIDTH_DP = 160

    /** Ray casting: a point is inside when a ray from it crosses the polygon's edges an odd number of times. */
    fun isPointInPolygon(point: GeoCoordinates, polygon: List<GeoCoordinates>): Boolean {
        // Fewer than three vertices enclose no area, so the result is false.
        if (polygon.size < 3) return false
        var inside = false
        // j trails i by one and starts at the last vertex, so the closing edge from last to first
        // is tested too.
        var j = polygon.size - 1
        for (i in polygon.indices) {
            val a = polygon[i]
            val b = polygon[j]
            // Only an edge whose ends lie on opposite sides of the point's longitude can cross.
            // This also rules out an edge with equal longitudes, so the division below never
            // divides by zero. The ray runs toward greater latitude. Example: for the edge (lat 0,
            // lon 0) to (lat 10, lon 10) and a point at lon 5, the crossing is at lat 5, and a
            // point at lat 3 counts it.
            if ((a.longitude > point.longitude) != (b.longitude > point.longitude) &&
                point.latitude < (b.latitude - a.latitude) * (point.longitude - a.longitude) /
                (b.longitude - a.longitude) + a.latitude
            ) {
                inside = !inside
            }
            j = i
        }
        return inside
    }

    // The plate is light on the light map and dark on the dark one
    fun getPinColor(position: LatLng): Pin {
        val color = if (ThemeOptions.getCurrentTheme() == ThemeOptions.Theme.DARK) {
            // The alpha E6 is 230 of 255, about 90% opaque.
            Color.parseColor("#E6303030")
        } else {
            Color.parseColor("#E6FFFFFF")
        }
        return Pin(position, color)
    }

    /**
     * A district's label: [text] in [targetColor] on the pin's plate, its size going down from
     * [defaultTextSize] to [minTextSize] (sp) until it fits; the marker's snippet carries [markerId].
     */
    fun createMarkerOptions(
        context: Context,
        pinColor: Pin,
        text: String,
        defaultTextSize: Int,
        minTextSize: Int,
        @ColorInt targetColor: Int,
        markerId: String
    ): MarkerOptions? {
        // Blank text or a size of zero or less gives no marker at all.
        if (text.isBlank() || defaultTextSize <= 0) return null
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = targetColor
            textAlign = Paint.Align.CENTER
        }
        val maxWidth = context.dpToPxInt(MAX_LABEL_WIDTH_DP)
        var size = defaultTextSize
        // At least defaultTextSize is always applied. After that the size drops by 1 sp until the
        // text fits or minTextSize has been tried. Example: with default 14 and min 10, it tries
        // 14 down to 10 and keeps 10 even when the text is still too wide. With min above the
        // default, only the default is tried.
        do {
            paint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, size.toFloat(), context.resources.displayMetrics
            )
            size--
        } while (paint.measureText(text) > maxWidth && size >= minTextSize)

        val margin = context.dpToPxInt(6)
        val metrics = paint.fontMetrics
        // The plate is the text plus a 6 dp margin on each side. The height runs from ascent to
        // descent, so descenders fit.
        val width = paint.measureText(text).toInt() + margin * 2
        val height = (metrics.descent - metrics.ascent).toInt() + margin * 2
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val platePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = pinColor.color }
        // A radius of half the height gives fully round ends.
        val radius = height / 2f
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, platePaint)
        // Ascent is negative, so a baseline at margin - ascent puts the text's top at the top
        // margin. x is the centre because of Align.CENTER.
        canvas.drawText(text, width / 2f, margin - metrics.ascent, paint)

        // Anchor 0.5, 0.5 centres the plate on the position instead of the default bottom centre.
        return MarkerOptions()
            .position(pinColor.position)
            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            .anchor(0.5f, 0.5f)
            .title(text)
            .snippet(markerId)
    }

    /** A pin for each pickup point that has coordinates; the marker's tag is the point's id. */
    fun addPickupMarkers(context: Context, map: GoogleMap, pickupAddresses: List<PickupAddress>): List<Marker> {
        val markers = mutableListOf<Marker>()
        pickupAddresses.forEach { pickup ->
            val coordinates = pickup.getCoordinates() ?: return@forEach
            // Points with missing or unparsable coordinates are skipped, not placed at 0,0.
            val latitude = coordinates.latitude?.toDoubleOrNull() ?: return@forEach
            val longitude = coordinates.longitude?.toDoubleOrNull() ?: return@forEach
            // The snippet stays null when the name equals the shown address, so the address is not
            // repeated.
            val options = MarkerOptions()
                .position(LatLng(latitude, longitude))
                .title(pickup.getShowingPickupAddress())
                .snippet(pickup.name.takeIf { it != pickup.getShowingPickupAddress() })
            // When addMarker gives null the point is left out, so the list holds only markers that
            // are on the map.
            map.addMarker(options)?.let { marker ->
                marker.tag = pickup.id
                markers += marker
            }
        }
        return markers
    }
}
