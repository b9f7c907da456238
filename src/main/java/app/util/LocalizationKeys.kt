package app.util

import app.dialog.ResourceStrings
import app.prefs.LocationPrefs

object LocalizationKeys {
    fun localizedCountryName(countryName: String): String {
        // " - " separators and spaces become underscores; the lookup key is lower-cased,
        // the fallback keeps the original case.
        val normalized = countryName
            .replace(" - ", "_")
            .replace(" ", "_")
        return ResourceStrings.findString("country_${normalized.lowercase()}").ifEmpty { normalized }
    }

    fun localizedRequisite(keyRequisites: String): String {
        val zone = LocationPrefs.instance.getZone()
        return ResourceStrings.findString("requisites_${zone}_$keyRequisites", false)
            .ifEmpty { ResourceStrings.findString("requisites_$keyRequisites") }
    }
}
