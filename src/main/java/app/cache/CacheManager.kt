package app.cache

import com.foodsoul.data.ws.response.BaseResponse

/**
 * Keeps the last answer of each cacheable command under the command's cache key, so a screen can show
 * it at once and the next request can ask the server only for what changed since its timestamp.
 */
interface CacheManager {

    fun save(result: BaseResponse<*>, key: String)

    /**
     * cls is the type the stored answer is read back as.
     */
    fun <T> load(cls: Class<T>, key: String): T?

    // [immediately]: the entry must be gone from storage before the call returns (a request follows at once)
    fun removeEntry(key: String, immediately: Boolean)

    /**
     * Drops every stored answer.
     */
    fun clear()
}
