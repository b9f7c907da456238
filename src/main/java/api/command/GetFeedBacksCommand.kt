/*
 * Requests one page of feedback, at most limit items after lastReceiveId, for clients or for all.
 * The page is returned sorted newest first under a per-page cache key.
 */
package api.command

import com.foodsoul.data.dto.feedback.FeedBack
import com.foodsoul.data.dto.feedback.FeedbackFor
import com.foodsoul.data.ws.response.FeedBackResponse
import com.google.gson.JsonObject
import feedback2.FeedbackFilter

class GetFeedBacksCommand(
    private val userType: FeedbackFilter,
    private val limit: Int,
    private val lastReceiveId: String?
) : BaseCommand<FeedBackResponse>(FeedBackResponse::class.java) {

    override fun execute(): FeedBackResponse {
        val params = JsonObject()
        params.addProperty("limit", limit)
        params.addProperty("last_receive_id", lastReceiveId)
        params.addProperty("timestamp", timestamp)

        // Only FEEDBACK_USER asks for client feedback; every other filter asks for all.
        val feedbackFor = if (userType == FeedbackFilter.FEEDBACK_USER) FeedbackFor.CLIENT else FeedbackFor.ALL
        params.addProperty("type", feedbackFor.getLowerName())

        val response = api.getFeedBacks(params).execute().body()!!
        sortFeedBacks(response)
        return response
    }

    private fun sortFeedBacks(response: FeedBackResponse) {
        // A null or empty list is left alone; otherwise the list is sorted in place.
        val feedbacks = response.feedBacks ?: return
        if (feedbacks.isEmpty()) {
            return
        }
        (feedbacks as MutableList).sortWith(FeedBackDateComparator())
    }

    // The newest first, as the pages come (the next page follows the last review shown)
    class FeedBackDateComparator : Comparator<FeedBack> {

        override fun compare(feedBackA: FeedBack, feedBackB: FeedBack): Int {
            // The arguments are swapped to give descending dates; null dates compare lowest, so
            // they sort last.
            return compareValues(feedBackB.getDate(), feedBackA.getDate())
        }
    }

    override val cacheKey: String? get() {
        return "GetFeedBacksCommand_$userType$limit$lastReceiveId"
    }
}
