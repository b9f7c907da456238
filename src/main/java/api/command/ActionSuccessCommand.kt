/*
 * Calls getActionSuccess with no arguments; the !! throws if the response body is null.
 */
package api.command

import com.foodsoul.data.ws.response.SuccessResponse

class ActionSuccessCommand : BaseCommand<SuccessResponse>(SuccessResponse::class.java) {

	override fun execute(): SuccessResponse {
		return api.getActionSuccess().execute().body()!!
	}
}
