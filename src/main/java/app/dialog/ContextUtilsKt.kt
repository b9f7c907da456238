/*
 * Context extensions for launching intents, the clipboard, loading and tinting drawables, unit
 * conversion and screen metrics. Colour lookups route the accent resources through accentColor,
 * which ToolbarThemeHelper supplies, so themed colours follow the toolbar colour. loadDrawable
 * backs drawableToBitmap and loadDrawableNoTint, and getGridSpanCount feeds isLargeScreen.
 */
package app.dialog

import app.cart.TranslatedStrings
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.prefs.SettingsPreferences
import app.ui.DrawableTintHelper
import app.ui.DrawableTintHelper.TintMode
import app.ui.ToolbarThemeHelper
import app.util.DeviceInfo
import com.crashlytics.CrashlyticsManager
import kz.FoodSoul.AtyrauHutorok.R
import kotlin.math.floor

/**
 * Returns false only when no activity handles the URL; other exceptions propagate. newTask is
 * needed when the receiver is not an Activity.
 */
fun Context.openUrl(url : String, newTask : Boolean) : Boolean {
    try {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        return true
    } catch (e : ActivityNotFoundException) {
        e.printStackTrace()
        return false
    }
}

/**
 * A null label becomes the app_name string, and null text becomes an empty clip.
 */
fun Context.copyToClipboard(label : String?, text : String?) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText(
        label ?: TranslatedStrings.getString(R.string.app_name),
        text ?: ""
    )
    clipboard.setPrimaryClip(clip)
}

fun Context.hasCallActivity() : Boolean {
    val intent = Intent(Intent.ACTION_CALL)
    intent.data = Uri.parse("tel:5551231234")
    // Returns false when no activity answers ACTION_CALL or when packageManager is null.
    return packageManager?.queryIntentActivities(intent, 0)?.isNotEmpty ?: false
}

fun Context.drawableToBitmap(resId : Int, @ColorInt tint : Int) : Bitmap? {
    val drawable = loadDrawable(resId, tint) ?: return null

    // The drawable must report a positive intrinsic width and height, since createBitmap rejects
    // zero or negative sizes.
    val bitmap = Bitmap.createBitmap(
        drawable.intrinsicWidth,
        drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)

    return bitmap
}

fun Context.getColorCompat(@ColorRes colorRes : Int, replaceAccent : Boolean = true) : Int {
    return when {
        // Only color_accent and main_color are swapped for accentColor, and only while
        // replaceAccent is true.
        !replaceAccent || !isAccentColor(colorRes) -> ContextCompat.getColor(this, colorRes)
        else -> accentColor
    }
}

fun Context.resolveThemeColor(@AttrRes attr : Int) : Int {
    with(TypedValue()) {
        if (theme.resolveAttribute(attr, this, true)) {
            return when {
                // Reads the raw accent resource with replaceAccent false. A theme value equal to
                // it is swapped for the runtime accentColor, and any other resolved value is
                // returned as is.
                getColorCompat(R.color.color_accent, false) != data -> data
                else -> accentColor
            }
        }
    }

    // Falls back to black when the attribute does not resolve.
    return Color.BLACK
}

fun Context.loadDrawable(@DrawableRes resId : Int, @ColorInt tint : Int? = null) : Drawable? {
    var drawable : Drawable? = null
    try {
        // Tries three loaders in turn. A thrown exception is logged and leaves the result null.
        drawable = ContextCompat.getDrawable(this, resId)
            ?: VectorDrawableCompat.create(resources, resId, theme)
            ?: AppCompatResources.getDrawable(this, resId)
    } catch (e : Exception) {
        CrashlyticsManager.logThrowable(e)
    }
    if (tint != null) {
        // The tint uses SRC_IN, which keeps the drawable's alpha and replaces its colours.
        DrawableTintHelper.applyTint(drawable, tint, TintMode.SRC_IN)
    }
    return drawable
}

fun Context.loadDrawableNoTint(@DrawableRes resId : Int) : Drawable? {
    return loadDrawable(resId, null)
}

// Phones use one or two columns depending on settings, tablets two or three depending on orientation
fun Context.getGridSpanCount() : Int {
    return when {
        !DeviceInfo.isTablet -> when {
            SettingsPreferences.isItemsInTwoColumns() -> 2
            else -> 1
        }

        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> 3
        else -> 2
    }
}

fun Context.openAppSettings() {
    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
        data = Uri.parse("package:$packageName")
        addCategory(Intent.CATEGORY_DEFAULT)
        // This assignment replaces any existing flags with NEW_TASK alone.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
    })
}

fun Context.sendEmail(email : String, subject : String?, body : String?) : Boolean {
    return try {
        val intent = Intent(Intent.ACTION_SENDTO)
        // Subject and body are percent-encoded, so "Hi there" becomes "Hi%20there", and null parts
        // become empty.
        intent.data = Uri.parse("mailto:$email?subject=${Uri.encode(subject.orEmpty())}&body=${Uri.encode(body.orEmpty())}")
        startActivity(intent)
        true
    } catch (e : ActivityNotFoundException) {
        e.printStackTrace()
        false
    }
}

fun Context.dpToPx(dp : Float) : Int {
    // Truncates toward zero: 10dp at density 2.75 gives 27.5 and returns 27.
    return (dp * resources.displayMetrics.density).toInt()
}

fun Context.dpToPxInt(dp : Int) : Int {
    return (dp * resources.displayMetrics.density).toInt()
}

@get:ColorInt
val Context.accentColor : Int
    get() = ToolbarThemeHelper.getToolbarColor(this)

@Throws(Resources.NotFoundException::class)
fun Context.getDimenPixelSize(@DimenRes dimenId : Int) : Int {
    return resources.getDimensionPixelSize(dimenId)
}

fun Context.getDrawableFromTheme(@DrawableRes resId : Int) : Drawable? {
    return ToolbarThemeHelper.tintDrawable(this, resId)
}

fun Context.getColumnCountByWidth() : Int {
    // Counts one column per full 300dp of width: 700dp gives 2.33 and returns 2, and widths under
    // 300dp return 0.
    return floor(getScreenWidthDp() / 300.0).toInt()
}

/**
 * Heights and widths here are in pixels, except for getScreenWidthDp.
 */
fun Context.getScreenHeight() : Int {
    return resources.displayMetrics.heightPixels
}

fun Context.getScreenWidthDp() : Int {
    return resources.configuration.screenWidthDp
}

fun Context.getScreenWidth() : Int {
    return resources.displayMetrics.widthPixels
}

private fun isAccentColor(@ColorRes colorRes : Int) : Boolean {
    return colorRes == R.color.color_accent ||
            colorRes == R.color.main_color
}

fun Context.isLargeScreen() : Boolean {
    // True on every tablet and on phones with the two-column setting.
    return getGridSpanCount() >= 2
}

fun Context.isPortrait() : Boolean {
    return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}
