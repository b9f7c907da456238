package app.cache

import api.command.GetSettingsCommand
import app.prefs.SettingsPreferences
import com.foodsoul.domain.App

/**
 * The theme the app got from the server: the stored theme settings and the cached settings answer.
 * Cleared when the developer settings switch the server, country or chain, so the next settings
 * request loads the theme in full.
 */
object ThemeCache {

    fun clear() {
        SettingsPreferences.setThemeSettings(null)
        // A fresh command is built only for its cache key. The removal is immediate because a
        // settings request follows.
        ResponseCache(App.instance).removeEntry(GetSettingsCommand().cacheKey, true)
    }
}
