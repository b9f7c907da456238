/*
 * Contract for a request command: run it, name its result class, supply an optional cache key.
 */
package api.command

import com.foodsoul.data.ws.response.BaseResponse

interface Command<RESULT : BaseResponse<*>> {
    fun execute(): RESULT
    val resultClass: Class<RESULT>
    val cacheKey: String?
    fun updateTimestamp(timestamp: Long)

}
