package api.command

import com.foodsoul.data.ws.response.ForeignResponse

internal interface ForeignCommand<RESULT : ForeignResponse<*>> {
    fun execute(): RESULT
}
