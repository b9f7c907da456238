/*
 * Copies portrait image URLs from a branch data response onto the cart items of an order. It
 * matches each cart item id against the parameter ids of every branch item. It changes the given
 * order in place and returns that same instance.
 */
package app.orders

import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.ws.response.BranchDataResponse

/**
 * Берёт image из WS-ответа по id параметра и подкладывает в order.cartOrder.items[].imageUrl.
 */
object CartImageMerger {

    fun mergeImageUrls(response: BranchDataResponse?, order: Order): Order {
        // If the response or its item list is null, the order is returned untouched.
        if (response?.getItems() == null) return order
        val branchItems = response.getItems()
        // Every branch item and parameter is scanned for each cart item, so a later match
        // overwrites an earlier one. A matching branch item with no image sets imageUrl to null.
        order.cartOrder.items.forEach { cartItem ->
            branchItems?.forEach { branchItem ->
                branchItem.parameters?.forEach { parameter ->
                    if (parameter.parameterId == cartItem.id) {
                        cartItem.apply {
                            imageUrl = branchItem.image?.portrait
                        }
                    }
                }
            }
        }
        return order
    }
}
