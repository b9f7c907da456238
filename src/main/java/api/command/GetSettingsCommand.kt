package api.command

import com.foodsoul.data.ws.response.SettingsResponse
import fa.m_2
import app.prefs.SettingsPreferences
import app.prefs.ThemeOptions

internal class GetSettingsCommand : BaseCommand<SettingsResponse>(SettingsResponse::class.java) {

    override val cacheKey: String
        get() = "settings_getBranchId_${chainId}${cacheKeyPrefix}"

    override fun execute(): SettingsResponse {
        val requestParams = m_2().apply {
            u("timestamp", timestamp)
        }
        return cacheApi.getSettings(requestParams).b().a()!!
            .apply {
                if (this.isCache.not() && this.isError.not()) {
                    SettingsPreferences.run {
                        themeSettings = this@apply.settings?.theme
                        analyticsSettings = this@apply.settings?.analyticsSettings
                        optionsSettings = this@apply.settings?.options
                        val storedValue = primaryColor
                        val value = this@apply.settings?.theme?.colorScheme?.mainColor
                        setPrimaryColor(value, false)
                        ThemeOptions.run {
                            setAutoChangeTheme(this@apply.settings?.theme?.autoChangeTheme ?: false)
                            setThemeName(this@apply.settings?.theme?.themeName)

                            if (value != null && (storedValue != value)) {
                                notifyThemeChanged() // color has changed
                            } else {
                                notifyThemeUnchanged()
                            }
                        }
                    }
                } else {
                    ThemeOptions.notifyThemeUnchanged()
                }
            }
    }
}
