package com.foodsoul.data.dto.specialOffers

import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.CategoryFood
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Parameter ids and category ids of an offer; the items and categories they name are filled in on load. */
class OfferIds(
    @SerializedName("items")
    val items: List<Int>? = null,
    @SerializedName("categories")
    val categories: List<Int>? = null
) : Serializable {

    @Transient
    var itemsCart: List<CartItem>? = null

    @Transient
    var categoriesFood: List<CategoryFood>? = null
}
