/*
 * Calls getServiceSuccess with no arguments; !! throws on a null response body.
 */
package api.command

import com.foodsoul.data.ws.response.SuccessResponse

class ServiceSuccessCommand : BaseCommand<SuccessResponse>(SuccessResponse::class.java) {

	override fun execute(): SuccessResponse {
		return api.getServiceSuccess().execute().body()!!
	}
}
