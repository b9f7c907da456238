/*
 * Loads settings through cacheApi. A fresh, non-error response is copied into SettingsPreferences
 * as theme, analytics, options and main color. ThemeOptions then receives auto-change and theme
 * name, followed by a changed or unchanged signal. Every branch ends in one notify call.
 */
package api.command

import com.foodsoul.data.ws.response.SettingsResponse
import com.google.gson.JsonObject
import app.prefs.SettingsPreferences
import app.prefs.ThemeOptions

internal class GetSettingsCommand : BaseCommand<SettingsResponse>(SettingsResponse::class.java) {

    /**
     * Branch id plus cacheKeyPrefix, so settings are cached per branch, chain, language and city.
     */
    override val cacheKey: String
        get() = "settings_getBranchId_${branchId}${cacheKeyPrefix}"

    override fun execute(): SettingsResponse {
        val requestParams = JsonObject().apply {
            addProperty("timestamp", timestamp)
        }
        return cacheApi.getSettings(requestParams).execute().body()!!
            .apply {
                if (this.isCache.not() && this.isError.not()) {
                    SettingsPreferences.run {
                        setThemeSettings(this@apply.settings?.theme)
                        setAnalyticsSettings(this@apply.settings?.analyticsSettings)
                        setOptionsSettings(this@apply.settings?.options)
                        // Read before setPrimaryColor overwrites it; otherwise the comparison
                        // below would compare the new color with itself.
                        val storedValue = primaryColor
                        val value = this@apply.settings?.theme?.colorScheme?.mainColor
                        setPrimaryColor(value, false)
                        ThemeOptions.run {
                            setAutoChangeTheme(this@apply.settings?.theme?.autoChangeTheme ?: false)
                            setThemeName(this@apply.settings?.theme?.themeName)

                            // A null new color counts as unchanged. Example: stored and new color
                            // equal also gives unchanged, while a different non-null color gives
                            // changed.
                            if (value != null && (storedValue != value)) {
                                notifyThemeChanged() // color has changed
                            } else {
                                notifyThemeUnchanged()
                            }
                        }
                    }
                } else {
                    // Preferences stay untouched here, but listeners still get the unchanged
                    // signal.
                    ThemeOptions.notifyThemeUnchanged()
                }
            }
    }
}
