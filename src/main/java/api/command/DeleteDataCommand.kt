/*
 * Calls deleteData with no arguments; !! throws on a null response body.
 */
package api.command

import com.foodsoul.data.ws.response.SuccessResponse

class DeleteDataCommand : BaseCommand<SuccessResponse>(SuccessResponse::class.java) {

	override fun execute(): SuccessResponse {
		return api.deleteData().execute().body()!!
	}
}
