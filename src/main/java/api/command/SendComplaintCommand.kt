/*
 * Sends a complaint message tied to a feedback id, both as JSON fields, and returns a
 * SuccessResponse; its cache key stays null.
 */
package api.command

import com.foodsoul.data.ws.response.SuccessResponse
import com.google.gson.JsonObject

internal class SendComplaintCommand(
    private val feedbackId: Int,
    private val message: String
) :
    BaseCommand<SuccessResponse>(SuccessResponse::class.java) {

    override fun execute(): SuccessResponse {
        val requestParams = JsonObject().apply {
            addProperty("feedback_id", feedbackId)
            addProperty("message", message)
        }
        return api.sendComplaint(requestParams).execute().body()!!
    }
}
