package app.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import app.dialog.dpToPxInt
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

// Pictures made ready for upload or for icons
object BitmapHelper {

    private const val MAX_SIDE_PX = 1280
    private const val JPEG_QUALITY = 85
    private const val ICON_SIZE_DP = 48

    /**
     * The photo of `file`, turned upright as its camera recorded and scaled down so that
     * its longer side is at most 1280 px.
     */
    fun compressImage(bitmap: Bitmap, file: File): Bitmap {
        // Never enlarges. A 4000x3000 photo gets 0.32 (1280 / 4000), and an 800x600 one keeps 1.
        val scale = minOf(1f, MAX_SIDE_PX.toFloat() / maxOf(bitmap.width, bitmap.height))
        val matrix = Matrix().apply {
            postScale(scale, scale)
            // Rotation is applied after scaling; createBitmap fits the turned picture into the new
            // bitmap.
            postRotate(rotationOf(file))
        }
        // Already small and upright: the same bitmap comes back, not a copy.
        if (matrix.isIdentity) return bitmap
        // true filters the pixels while scaling, which smooths the smaller picture.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun toByteArray(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        // Always JPEG at quality 85, so any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)
        return stream.toByteArray()
    }

    // Draws the drawable at its own size (48dp square for one that has none)
    fun fromDrawable(context: Context, drawable: Drawable): Bitmap {
        val fallback = context.dpToPxInt(ICON_SIZE_DP)
        val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: fallback
        val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: fallback
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * A file that cannot be read, and any orientation but the three rotations (mirrored ones too),
     * gives 0.
     */
    private fun rotationOf(file: File): Float = try {
        when (ExifInterface(file.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
    } catch (e: IOException) {
        0f
    }
}
