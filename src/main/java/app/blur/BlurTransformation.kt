/*
 * A Glide bitmap transformation that blurs images with RenderScript's intrinsic blur. Each
 * transform scales the source down, blurs it in a fresh RenderScript context, then frees every
 * RenderScript object and the scaled input. Errors while blurring are logged instead of thrown,
 * and the output bitmap is returned either way. The cache key, equals and hashCode depend only on
 * the identity string and the radius, so transformations with the same radius are treated as the
 * same.
 */
package app.blur

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.crashlytics.CrashlyticsManager
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.security.MessageDigest
import kotlin.math.roundToInt

@Deprecated("Use only for < Android 12, contains deprecated classes")
class BlurTransformation(
    private val context: Context,
    private val radius: Int
) : BitmapTransformation() {

    /**
     * Written into the disk cache key, so changing it makes cached blurred images no longer match.
     */
    private val keyId = "com.foodsoul.glide.transformations.BlurTransformation"
    private val keyIdBytes = keyId.toByteArray(Key.CHARSET)

    private fun blurBitmap(bitmap: Bitmap, radius: Int, context: Context): Bitmap {
        var rs: RenderScript? = null
        var input: Allocation? = null
        var output: Allocation? = null
        var script: ScriptIntrinsicBlur? = null

        // ScriptIntrinsicBlur only accepts radii from 1 to 25
        val safeRadius = when {
            radius < 1 -> 1
            radius > 25 -> 25
            else -> radius
        }

        // Blur a downscaled copy
        val scale = 0.4f
        // The result is smaller than the source: a 1000×500 bitmap is blurred and returned at
        // 400×200.
        val width = (bitmap.width * scale).roundToInt()
        val height = (bitmap.height * scale).roundToInt()
        val inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
        val outputBitmap = Bitmap.createBitmap(inputBitmap)

        try {
            rs = RenderScript.create(context)
            script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            input = Allocation.createFromBitmap(rs, inputBitmap)
            output = Allocation.createFromBitmap(rs, outputBitmap)

            script.setRadius(safeRadius.toFloat())
            script.setInput(input)
            script.forEach(output)

            // Copies the blurred allocation back into the bitmap that is returned.
            output.copyTo(outputBitmap)

        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
        } finally {
            // Only objects that were actually created are destroyed, so a failure partway through
            // still frees what already exists.
            script?.destroy()
            input?.destroy()
            output?.destroy()
            // only this blur's own context: another image may be blurring on another thread
            rs?.destroy()
            inputBitmap.recycle()
        }

        return outputBitmap
    }

    /**
     * Hashes the same two inputs that equals compares, so equal transformations produce the same
     * cache key.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(keyIdBytes)
        messageDigest.update(radius.toString().toByteArray(Key.CHARSET))
    }

    /**
     * The pool and the requested size are ignored; the output size follows the 0.4 scale.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return blurBitmap(toTransform, radius, context)
    }

    override fun equals(other: Any?): Boolean {
        return other is BlurTransformation && other.radius == radius
    }

    override fun hashCode(): Int {
        return keyId.hashCode() + radius
    }

    override fun toString(): String {
        return "BlurTransformation(radius=$radius)"
    }
}
