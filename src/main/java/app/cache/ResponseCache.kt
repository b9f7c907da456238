package app.cache

import android.content.Context
import android.content.SharedPreferences
import app.di.JsonProvider
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.ws.response.BaseResponse

/**
 * The response cache: each answer is stored as JSON in the app's "response_cache" preferences.
 * Every instance works on the same storage.
 */
class ResponseCache(context: Context) : CacheManager {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(context.packageName + "response_cache", Context.MODE_PRIVATE)

    private val serializer = JsonProvider.serializer()

    override fun save(result: BaseResponse<*>, key: String) {
        // apply writes to disk later, but a following load already sees the new entry in memory.
        preferences.edit().putString(key, serializer.toJson(result)).apply()
    }

    override fun <T> load(cls: Class<T>, key: String): T? {
        // No entry gives null, with nothing logged.
        val json = preferences.getString(key, null) ?: return null
        return try {
            serializer.fromJson(json, cls)
        } catch (e: Exception) {
            // An entry written by an older app version: drop it
            CrashlyticsManager.logMessage("response cache: cannot read $key: ${e.message}")
            // Not immediate: the caller already gets null, and the in-memory entry is gone at
            // once.
            removeEntry(key, false)
            null
        }
    }

    override fun removeEntry(key: String, immediately: Boolean) {
        val editor = preferences.edit().remove(key)
        // commit blocks until the removal is on disk; apply returns at once and writes later.
        if (immediately) editor.commit() else editor.apply()
    }

    override fun clear() {
        // Asynchronous like apply; the in-memory entries are gone when this returns.
        preferences.edit().clear().apply()
    }
}
