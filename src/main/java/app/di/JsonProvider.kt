package app.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The one Gson the app reads and writes JSON with: API answers, the response cache and the preferences.
 */
object JsonProvider {

    // Dates travel as "2024-01-31 18:30:00" (server time)
    private const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

    /**
     * Built on first use. Gson is thread-safe, so every caller shares this one instance.
     */
    private val gson: Gson by lazy {
        GsonBuilder()
            .setDateFormat(DATE_FORMAT)
            .create()
    }

    fun serializer(): Gson = gson
}
