/*
 * Looks up the order whose id matches the stored one in a history response, then caches it and
 * binds it to the fragment; a null list or no match does nothing.
 */
package app.historydetails

import app.orders.OrderCache
import com.foodsoul.data.ws.response.OrderHistoryResponse

class OrderLookupCallback(
    private val orderId: String,
    private val fragment: OrderDetailsFragment
) : (OrderHistoryResponse) -> Unit {

    override fun invoke(result: OrderHistoryResponse) {
        onOrderLoaded(result)
    }

    private fun onOrderLoaded(result: OrderHistoryResponse) {
        val order = result.orders?.find { orderId == it.id } ?: return
        OrderCache.addOrders(listOf(order))
        fragment.invokeBindOrder(order)
    }
}
