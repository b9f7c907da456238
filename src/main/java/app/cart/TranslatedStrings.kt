/*
 * Resolves UI strings from a translation map fetched from the server and keyed by resource entry
 * name, and falls back to the app's bundled resources. The first access to the object starts an
 * asynchronous fetch. Each getter starts it again while the map is still empty, so lookups made
 * before the response arrives return bundled text. Plural lookups rebuild the key from the base
 * name plus the text that the plurals resource gives for the quantity.
 */
package app.cart

import androidx.annotation.StringRes
import api.command.GetTranslateCommand
import app.async.AsyncManager
import app.callbacks.ResultHandler
import app.cache.CacheManager
import app.cache.ResponseCache
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.ws.response.TranslateResponse
import com.foodsoul.domain.App
import controller.RequestExecutor
import controller.RequestExecutorImpl
import kz.FoodSoul.AtyrauHutorok.R

object TranslatedStrings {
    /**
     * Blocks overlapping requests. It is true while a fetch is in flight and is reset on success
     * or error, so a later call with an empty map can retry.
     */
    private var initialized = false
    private val app = App.instance
    private val translations = mutableMapOf<String, String>()
    private val pluralSuffixes = listOf("few", "many", "one", "other", "two", "zero")
    private val dataSource: CacheManager = ResponseCache(app)
    private val asyncManager = AsyncManager(dataSource, null)
    private val requestRunner: RequestExecutor =
        RequestExecutorImpl(app, null, asyncManager, null, null)

    init {
        loadTranslations()
    }

    private fun storeTranslations(response: TranslateResponse) {
        // A response without data leaves the previous map as it was. Otherwise the whole map is
        // replaced.
        response.data?.let { newData ->
            translations.clear()
            translations.putAll(newData)
        }
    }

    private fun loadTranslations() {
        if (!initialized) {
            initialized = true
            val command = GetTranslateCommand()
            val handler = ResultHandler<TranslateResponse>().apply {
                disposed = true
                onSuccess = { result ->
                    initialized = false
                    storeTranslations(result)
                }
                onError = {
                    initialized = false
                }
            }
            requestRunner.execute(command, handler)
        }
    }

    fun getString(
        @StringRes id: Int
    ): String {
        if (translations.isEmpty()) loadTranslations()
        val entry = getResourceEntryName(id)
        return lookupTranslation(entry) ?: app.getString(id)
    }

    fun getStringByName(resName: String, logErrors: Boolean = true): String {
        if (translations.isEmpty()) loadTranslations()

        lookupTranslation(resName)?.let {
            return it
        }

        val id = app.resources.getIdentifier(resName, "string", app.packageName)
        // Returns an empty string both when no resource has this name and when reading it throws.
        return if (id == 0) ""
        else try {
            app.getString(id)
        } catch (e: Exception) {
            if (logErrors) {
                CrashlyticsManager.logThrowable(e)
            }
            ""
        }
    }

    fun getPluralString(
        @StringRes id: Int,
        quantity: Int,
        vararg formatArgs: Any?
    ): String {
        if (translations.isEmpty()) loadTranslations()
        var entry = getResourceEntryName(id)
        // Strip any plural-form suffix so the key can be rebuilt for the actual quantity
        for (suffix in pluralSuffixes) {
            if (entry.endsWith("_$suffix")) {
                entry = entry.removeSuffix("_$suffix")
            }
        }
        val pluralName = app.resources.getQuantityString(R.plurals.plurals, quantity)
        entry = "${entry}_${pluralName}"
        lookupTranslation(entry)?.let {
            return formatTemplate(it, *formatArgs)
        }
        val pluralId = app.resources.getIdentifier(entry, "string", app.packageName)
        return if (pluralId == 0) ""
        else {
            val pluralKeyString = app.getString(pluralId)
            formatTemplate(pluralKeyString, *formatArgs)
        }
    }

    private fun lookupTranslation(key: String): String? {
        return translations[key]
    }

    private fun getResourceEntryName(@StringRes id: Int): String {
        val fullName = app.resources.getResourceName(id)
        // getResourceName yields package:type/entry, so the part after the slash is the entry name
        // used as the map key.
        return fullName.split("/")[1]
    }

    private fun formatTemplate(template: String, vararg args: Any?): String {
        // With no arguments the template is returned as it is, so a literal percent sign never
        // goes through String.format.
        return if (args.isEmpty()) template
        else String.format(template, *args)
    }
}
