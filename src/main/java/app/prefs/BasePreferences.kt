/*
 * Gives subclasses typed read and write helpers over a private SharedPreferences file named by the
 * app package name followed by getPreferencesName(). Objects pass through a lazily created JSON
 * serializer, maps through a string set, and primitives go straight through. Every write is queued
 * with apply(). JSON failures are logged and turned into null instead of being thrown.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.CallSuper
import app.di.JsonProvider
import app.util.PrefsDelegates
import com.crashlytics.CrashlyticsManager
import com.foodsoul.domain.App

abstract class BasePreferences {

    private val jsonMapper by lazy { JsonProvider.serializer() }

    protected val sharedPreferences: SharedPreferences by PrefsDelegates.sharedPreferences {
        val context = App.instance
        // There is no separator, so package "com.x" and name "user" give the file "com.xuser".
        context.getSharedPreferences(context.packageName + getPreferencesName(), Context.MODE_PRIVATE)
    }

    protected fun toJson(value: Any?): String? {
        return try {
            jsonMapper.toJson(value)
        } catch (e: Exception) {
            CrashlyticsManager.logMessage("createJsonString error ${e.message})")
            null
        }
    }

    protected fun <T> getJsonObject(key: String, classOfT: Class<T>): T? {
        val json = sharedPreferences.getString(key, null)
        return try {
            // A missing key yields null without calling the mapper.
            if (json == null) null else jsonMapper.fromJson(json, classOfT)
        } catch (e: Exception) {
            CrashlyticsManager.logMessage("getJsonObject error ${e.message})")
            null
        }
    }

    // Map entries are stored as a string set of "key_value" items
    protected fun getStringMap(key: String): Map<String, String?> {
        return sharedPreferences.getStringSet(key, emptySet())
            ?.associate {
                // With limit 2 only the first underscore splits, so "a_b_c" becomes key "a" and
                // value "b_c". An item with no underscore gets a null value.
                val list = it.split("_", limit = 2)
                // When keys repeat, associate keeps the last pair.
                list.getOrNull(0) to list.getOrNull(1)
            }
            ?.filterKeys { it != null }
            ?.mapKeys { it.key!! }
            ?: mapOf()
    }

    protected fun putStringMap(key: String, values: Map<String, String?>) {
        // Null values are dropped, and the new set replaces the whole stored set.
        sharedPreferences.edit().putStringSet(key, values
            .filterValues { it != null }
            .mapTo(mutableSetOf()) { "${it.key}_${it.value}" }
        ).apply()
    }

    protected fun getString(key: String, default: String?): String? {
        return sharedPreferences.getString(key, default)
    }

    protected fun putString(key: String, value: String?) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    protected fun getBoolean(key: String, default: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, default)
    }

    protected fun putBoolean(key: String, value: Boolean?) {
        // A null value is stored as false, so later reads return false rather than the caller's
        // default.
        sharedPreferences.edit().putBoolean(key, value ?: false).apply()
    }

    protected fun getInt(key: String, default: Int): Int {
        return sharedPreferences.getInt(key, default)
    }

    protected fun putInt(key: String, value: Int?) {
        // A null value is stored as 0, which hides the default on later reads.
        sharedPreferences.edit().putInt(key, value ?: 0).apply()
    }

    protected fun getLong(key: String, default: Long): Long{
        return sharedPreferences.getLong(key, default)
    }

    protected fun putLong(key: String, value: Long?){
        sharedPreferences.edit().putLong(key, value ?: 0).apply()
    }

    /**
     * Overrides must call super so the file is still wiped.
     */
    @CallSuper
    open fun clear() {
        sharedPreferences.edit().clear().apply()
    }

    abstract fun getPreferencesName(): String

    companion object
}
