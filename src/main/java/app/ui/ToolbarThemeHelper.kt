package app.ui

import app.dialog.accentColor
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.dialog.getColorCompat
import app.dialog.resolveThemeColor
import app.prefs.SettingsPreferences
import kz.FoodSoul.AtyrauHutorok.R

/**
 * ToolbarThemeHelper — toolbar colours and icon tint.
 *
 * Resolves the toolbar's colour palette and the icon tint
 * from the active theme.
 */
object ToolbarThemeHelper {

    /**
     * 0 means not yet resolved. A stored colour that parses to 0 (fully transparent black) is
     * therefore resolved again on every call.
     */
    private var cachedColor: Int = 0

    /**
     * Tells the toolbar type (light, blue, dark, bright) of the active theme.
     * Compares the resolved colorToolbar with the app's known colours.
     */
    fun getToolbarTheme(context: Context): ToolbarTheme {
        // Matching uses exact ARGB equality, checked in order. Any colour other than the three
        // known ones counts as BRIGHT.
        val toolbarColor = context.resolveThemeColor(R.attr.colorToolbar)
        val white = ContextCompat.getColor(context, R.color.white)
        val darkBlue = ContextCompat.getColor(context, R.color.dark_blue)
        val darkPrimary = ContextCompat.getColor(context, R.color.dark_primary)
        return if (toolbarColor == white) ToolbarTheme.LIGHT
        else if (toolbarColor == darkBlue) ToolbarTheme.BLUE
        else if (toolbarColor == darkPrimary) ToolbarTheme.DARK
        else ToolbarTheme.BRIGHT
    }

    /**
     * Returns the main colour stored in the settings (cached).
     * Falls back to main_color.
     */
    fun getToolbarColor(context: Context): Int {
        if (cachedColor != 0) return cachedColor
        cachedColor = try {
            // The setting is stored without '#'. A missing or malformed value makes parseColor
            // throw, and main_color is used instead.
            android.graphics.Color.parseColor("#${SettingsPreferences.primaryColor}")
        } catch (e: Exception) {
            context.getColorCompat(R.color.main_color, false)
        }
        // The fallback is cached too. resetCachedColor must be called after primaryColor changes,
        // or the old colour stays for the whole process.
        return cachedColor
    }

    /**
     * Tints an icon with the theme's accent colour.
     */
    fun tintDrawable(context: Context, @DrawableRes drawableRes: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(context, drawableRes)
        val accentColor = context.accentColor
        // getDrawable can return null. In that case null is passed to applyTint and null is
        // returned.
        DrawableTintHelper.applyTint(drawable, accentColor, DrawableTintHelper.TintMode.SRC_IN)
        return drawable
    }

    /**
     * Returns a background colour worked out from the active theme.
     */
    fun getToolbarBackgroundColor(context: Context): Int {
        return when (getToolbarTheme(context)) {
            ToolbarTheme.LIGHT -> android.graphics.Color.argb(0xFF, 0xF6, 0xF6, 0xF6)
            ToolbarTheme.BLUE -> android.graphics.Color.argb(0xFF, 0x2C, 0x2E, 0x40)
            ToolbarTheme.DARK -> android.graphics.Color.argb(0xFF, 0x28, 0x28, 0x28)
            // Alpha 0x66 is 102 of 255, about 40%, so BRIGHT gets a translucent light grey over
            // the toolbar colour.
            ToolbarTheme.BRIGHT -> android.graphics.Color.argb(0x66, 0xF6, 0xF6, 0xF6)
        }
    }

    /** Clears the cached colour. */
    fun resetCachedColor() {
        cachedColor = 0
    }

    enum class ToolbarTheme {
        LIGHT, BLUE, DARK, BRIGHT
    }
}
