/*
 * Stateless geometry and map helpers. They render a text label onto a rounded background bitmap
 * for a map marker, find the bounding-box midpoint of pickup addresses, compute a polygon centroid
 * from shoelace sums, find the district polygon that contains a point, and report missing location
 * permission. calculateCentroid divides its weighted sums by six times signedArea. The two must
 * therefore walk the vertices in the same order and form the same latitude-first products. No
 * state is kept between calls.
 */
package app.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.pickup.PickupAddress
import map.PolygonChecker

object GeoMapUtils {

    /**
     * Shoelace formula over latitude/longitude pairs. j trails i and starts at the last vertex, so
     * the closing edge is included. The sign depends on vertex order: the square
     * (0,0),(2,0),(2,2),(0,2) gives -4.
     */
    private fun signedArea(polygon: List<GeoCoordinates>): Double {
        var area = 0.0
        var j = polygon.size - 1
        for (i in polygon.indices) {
            val p1 = polygon[i]
            val p2 = polygon[j]
            area += (p1.getLatitude() * p2.getLongitude()) - (p1.getLongitude() * p2.getLatitude())
            j = i
        }
        return area / 2.0
    }

    /**
     * Returns null when context, coordinates or text is null, or when textSize is not positive.
     * Otherwise the bitmap is the measured text bounds plus margin on every side.
     */
    fun createTextMarker(
        context: Context?,
        geoCoordinates: GeoCoordinates?,
        text: String?,
        margin: Int,
        textSize: Int,
        textColor: Int
    ): MarkerArgs? {
        if (context == null)
            return null

        if (geoCoordinates == null)
            return null

        if (text == null)
            return null

        if (textSize <= 0) {
            return null
        }


        val cornerRadius = 35f
        val textView = TextView(context)
        textView.text = text
        textView.textSize = textSize.toFloat()
        val mTextPaint = textView.paint
        val textBounds = Rect()
        // The measured bounds size the bitmap. With CENTER alignment, the x passed to drawText is
        // the horizontal midpoint of the text.
        mTextPaint.getTextBounds(text, 0, textView.length(), textBounds)
        mTextPaint.textAlign = Paint.Align.CENTER
        val bmpMask =
            Bitmap.createBitmap(
                textBounds.width() + margin * 2,
                textBounds.height() + margin * 2,
                Bitmap.Config.ARGB_8888
            )
        val mC = Canvas(bmpMask)
        mTextPaint.color = textColor
        val maskRect = Rect(0, 0, bmpMask.width, bmpMask.height)
        val rect = RectF(maskRect)
        val mPaint = Paint()
        mPaint.isAntiAlias = true
        mC.drawARGB(0, 0, 0, 0)
        // Fill colour for the rounded rectangle, which covers the whole bitmap with a 35-pixel
        // corner radius.
        mPaint.color = Color.parseColor("#E6FFFFFF")
        mC.drawRoundRect(rect, cornerRadius, cornerRadius, mPaint)
        mPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        mC.drawBitmap(bmpMask, maskRect, maskRect, mPaint)
        // The baseline is raised by margin plus the descent (textBounds.bottom), so descenders end
        // margin pixels above the bottom edge.
        mC.drawText(
            text,
            (mC.width / 2).toFloat(),
            (mC.height - margin - textBounds.bottom).toFloat(),
            mTextPaint
        )

        return MarkerArgs(geoCoordinates, bmpMask)
    }

    /**
     * Pairs a marker position with its rendered label. Equality and hash use both fields, and a
     * null location equals only another null location.
     */
    class MarkerArgs(private val location: GeoCoordinates?, private val bmpText: Bitmap) {

        fun getBitmap(): Bitmap {
            return bmpText
        }

        fun getLocation(): GeoCoordinates? {
            return location
        }

        override operator fun equals(o: Any?): Boolean {
            if (this === o)
                return true

            if (o !is MarkerArgs)
                return false

            val that = o

            if (if (location != null) location != that.location else that.location != null)
                return false

            return if (bmpText != null) {
                bmpText == that.bmpText
            } else that.bmpText == null
        }

        override fun hashCode(): Int {
            var result = location?.hashCode() ?: 0
            result = 31 * result + bmpText.hashCode()
            return result
        }

        override fun toString(): String {
            return "MarkerArgs(location=$location, bmpText=$bmpText)"
        }
    }

    /**
     * Returns the bounding-box midpoint of the pickup points that have both coordinates. For a
     * null or empty list the sentinels cancel, (90 + -90)/2 and (180 + -180)/2, giving (0, 0).
     * Points at latitudes 10 and 20 give latitude 15.
     */
    fun calculateCenter(pickUpPoints: List<PickupAddress>?): GeoCoordinates {
        var list: ArrayList<GeoCoordinates>? = null
        pickUpPoints?.let {
            list = it.asSequence()
                .filter { it.getCoordinates()?.getLatitude() != null && it.getCoordinates()?.getLongitude() != null }
                .map {
                    GeoCoordinates(
                        it.getCoordinates()?.getLatitude()?.toDouble() ?: 0.0,
                        it.getCoordinates()?.getLongitude()?.toDouble() ?: 0.0
                    )
                }
                .toCollection(ArrayList())
        }

        var minLat = 90.0
        var maxLat = -90.0
        var minLon = 180.0
        var maxLon = -180.0
        list?.forEach {
            val latMy = it.getLatitude()
            val lonMy = it.getLongitude()
            if (latMy < minLat) {
                minLat = latMy
            }
            if (latMy > maxLat) {
                maxLat = latMy
            }
            if (lonMy < minLon) {
                minLon = lonMy
            }
            if (lonMy > maxLon) {
                maxLon = lonMy
            }
        }
        return GeoCoordinates((maxLat + minLat) / 2, (maxLon + minLon) / 2)
    }

    /**
     * True only when both fine and coarse location are not granted. Either grant alone counts as
     * allowed.
     */
    fun isLocationPermissionDenied(context: Context): Boolean {
        return (
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        !=
                        PackageManager.PERMISSION_GRANTED
                        &&
                        ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                        !=
                        PackageManager.PERMISSION_GRANTED
                )
    }

    /**
     * Returns centroid of `GeoCoordinates`.
     */
    fun calculateCentroid(points: List<GeoCoordinates>): GeoCoordinates {
        // If the polygon consists of one point, return it as a centroid.
        if (points.size == 1) return points[0]
        var factor: Double
        var cX = 0.0
        var cY = 0.0
        var j = points.size - 1
        // Uses the same edge walk as signedArea, weighting each edge's summed coordinates by its
        // cross product. For the square (0,0),(2,0),(2,2),(0,2), cX and cY each reach -24 and the
        // area is -4, so -24 / (-4 * 6) gives (1, 1). The signs cancel, so vertex order does not
        // matter.
        for (i in points.indices) {
            val p1: GeoCoordinates = points[i]
            val p2: GeoCoordinates = points[j]
            factor = p1.getLatitude() * p2.getLongitude() - p2.getLatitude() * p1.getLongitude()
            cX += (p1.getLatitude() + p2.getLatitude()) * factor
            cY += (p1.getLongitude() + p2.getLongitude()) * factor
            j = i
        }
        factor = signedArea(points) * 6
        cX /= factor
        cY /= factor
        return GeoCoordinates(cX, cY)
    }

    /**
     * Returns the first district, in list order, that has any polygon containing the point, so an
     * overlap goes to the earlier district. Each raw pair is read as latitude then longitude. Null
     * or empty input gives null.
     */
    fun findDistrict(point: GeoCoordinates, districts: List<District>?): District? {
        districts?.let {
            it.forEach { district ->
                district.polygons?.coordinates?.let { coordinates ->
                    coordinates.forEach { points ->
                        val polygon = points.map { coords ->
                            GeoCoordinates(coords[0].toDouble(), coords[1].toDouble())
                        }
                        if (PolygonChecker.isPointInPolygon(point, polygon))
                            return district
                    }
                }
            }
        }
        return null
    }
}
