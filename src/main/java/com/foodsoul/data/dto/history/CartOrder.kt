/*
 * The lines of a past order, defaulting to an empty list.
 */
package com.foodsoul.data.dto.history

import com.google.gson.annotations.SerializedName

class CartOrder(
    @SerializedName("items")
    val items: List<CartOrderItem> = emptyList()
)
