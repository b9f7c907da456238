package app.util

import app.cart.TranslatedStrings
import app.prefs.LocationPrefs

object LocalizationKeys {
    fun localizedCountryName(countryName: String): String {
        // " - " separators and spaces become underscores; the lookup key is lower-cased,
        // the fallback keeps the original case.
        val normalized = countryName
            .replace(" - ", "_")
            .replace(" ", "_")
        // Example: "South Korea" looks up "country_south_korea" and falls back to "South_Korea".
        return TranslatedStrings.getStringByName("country_${normalized.lowercase()}").ifEmpty { normalized }
    }

    /**
     * Tries the zone-specific key first. An empty result counts as missing and falls back to the
     * plain requisites_ key.
     */
    fun localizedRequisite(keyRequisites: String): String {
        val zone = LocationPrefs.instance.getZone()
        return TranslatedStrings.getStringByName("requisites_${zone}_$keyRequisites", false)
            .ifEmpty { TranslatedStrings.getStringByName("requisites_$keyRequisites") }
    }
}
