/*
 * Keeps the history orders loaded so far in memory for lookup by id, plus one feedback value that
 * callers set and read directly.
 */
package app.orders

import app.dialog.addMissing
import com.foodsoul.data.dto.feedback.OrderFeedback
import com.foodsoul.data.dto.history.Order

object OrderCache {

    private val orders: MutableList<Order> = mutableListOf()
    var feedback: OrderFeedback? = null

    fun findOrderById(id: String?): Order? =
        orders.find {
            it.id == id
        }

    fun addOrders(list: List<Order>?) {
        // A null list leaves the cache unchanged.
        val orderList = list ?: return
        orders.removeAll { old -> orderList.any { it.id == old.id } } // a reloaded order takes the old one's place
        orders.addMissing(orderList, true)
    }

    fun clearOrders() {
        orders.clear()
    }
}
