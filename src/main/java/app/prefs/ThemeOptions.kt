package app.prefs

import android.content.res.Configuration
import androidx.annotation.StyleRes
import com.foodsoul.domain.App
import kz.FoodSoul.AtyrauHutorok.R

/**
 * Which app theme is shown: the one picked in the developer settings, else the system's day/night
 * when the server asks to follow it, else the theme the server names.
 */
object ThemeOptions : BasePreferences() {

    /**
     * The label is only for showing; styleRes is the theme applied.
     */
    enum class Theme(val label: String, @StyleRes val styleRes: Int) {
        LIGHT("Light", R.style.AppTheme),
        DARK("Dark", R.style.AppTheme_Dark)
    }

    /**
     * These keys hold saved choices in "theme_pref"; renaming them loses what users already chose.
     */
    private const val KEY_CUSTOM_THEME = "KEY_1"
    private const val KEY_AUTO_CHANGE = "KEY_2"
    private const val KEY_THEME_NAME = "KEY_3"
    private const val KEY_THEME_CHANGED = "KEY_4"

    // Google Maps style for the dark theme (the light theme keeps the default map)
    private const val DARK_MAP_STYLE = """[
        {"elementType":"geometry","stylers":[{"color":"#242f3e"}]},
        {"elementType":"labels.text.fill","stylers":[{"color":"#746855"}]},
        {"elementType":"labels.text.stroke","stylers":[{"color":"#242f3e"}]},
        {"featureType":"road","elementType":"geometry","stylers":[{"color":"#38414e"}]},
        {"featureType":"road","elementType":"labels.text.fill","stylers":[{"color":"#9ca5b3"}]},
        {"featureType":"water","elementType":"geometry","stylers":[{"color":"#17263c"}]},
        {"featureType":"water","elementType":"labels.text.fill","stylers":[{"color":"#515c6d"}]}
    ]"""

    override fun getPreferencesName(): String = "theme_pref"

    fun getCurrentTheme(): Theme {
        // The developer's pick wins over both the system mode and the server's theme.
        findTheme(getString(KEY_CUSTOM_THEME, null))?.let { return it }
        if (getBoolean(KEY_AUTO_CHANGE, false)) {
            // Only the night bits of uiMode are compared, read at each call, so a system switch is
            // followed.
            val nightMode = App.instance.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            return if (nightMode == Configuration.UI_MODE_NIGHT_YES) Theme.DARK else Theme.LIGHT
        }
        // A missing or unknown name gives LIGHT.
        return findTheme(getString(KEY_THEME_NAME, null)) ?: Theme.LIGHT
    }

    @StyleRes
    fun currentTheme(): Int = getCurrentTheme().styleRes

    /**
     * "[]" is an empty style list, which leaves the map in its default look.
     */
    fun getMapStyle(): String = if (getCurrentTheme() == Theme.DARK) DARK_MAP_STYLE else "[]"

    // The developer's pick (a Theme name); null gives the choice back to the server
    fun setCustomTheme(name: String?) {
        // A name matching no Theme works like null.
        putString(KEY_CUSTOM_THEME, name)
    }

    fun setAutoChangeTheme(value: Boolean) {
        putBoolean(KEY_AUTO_CHANGE, value)
    }

    fun setThemeName(name: String?) {
        putString(KEY_THEME_NAME, name)
    }

    // The server's colours changed: the screens have to be built again with the new theme
    fun notifyThemeChanged() {
        putBoolean(KEY_THEME_CHANGED, true)
    }

    fun notifyThemeUnchanged() {
        putBoolean(KEY_THEME_CHANGED, false)
    }

    fun isThemeChanged(): Boolean = getBoolean(KEY_THEME_CHANGED, false)

    // Drops the developer's pick and a pending change; the server's theme settings stay
    fun reset() {
        // KEY_AUTO_CHANGE and KEY_THEME_NAME are left as they are.
        sharedPreferences.edit().remove(KEY_CUSTOM_THEME).remove(KEY_THEME_CHANGED).apply()
    }

    /**
     * Matches the enum name (LIGHT, DARK), not the label; case is ignored, so "dark" works.
     */
    private fun findTheme(name: String?): Theme? =
        Theme.values().firstOrNull { it.name.equals(name, ignoreCase = true) }
}
