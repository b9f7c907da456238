/*
 * Fetches the order feedback with no request parameters; a null response body throws
 * NullPointerException.
 */
package api.command

import com.foodsoul.data.ws.response.OrderFeedBackResponse

class GetOrderFeedBackCommand :
    BaseCommand<OrderFeedBackResponse>(OrderFeedBackResponse::class.java) {

    override fun execute(): OrderFeedBackResponse {
        return api.getOrderFeedBack().execute().body()!!
    }
}
