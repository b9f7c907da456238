package app.ui

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

// Paints a drawable in one colour
object DrawableTintHelper {

    enum class TintMode(val mode: PorterDuff.Mode) {
        // The colour replaces the drawable's pixels entirely
        SRC(PorterDuff.Mode.SRC),
        // The colour fills the drawable's shape only
        SRC_IN(PorterDuff.Mode.SRC_IN)
    }

    fun applyTint(drawable: Drawable?, @ColorInt color: Int, mode: TintMode) {
        // mutate() keeps the filter off other drawables sharing this one's state; a null drawable
        // is left alone.
        drawable?.mutate()?.colorFilter = PorterDuffColorFilter(color, mode.mode)
    }
}
