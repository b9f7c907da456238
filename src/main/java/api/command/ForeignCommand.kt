/*
 * A smaller command contract with only execute, typed to a ForeignResponse result.
 */
package api.command

import com.foodsoul.data.ws.response.ForeignResponse

interface ForeignCommand<RESULT : ForeignResponse<*>> {
    fun execute(): RESULT
}
