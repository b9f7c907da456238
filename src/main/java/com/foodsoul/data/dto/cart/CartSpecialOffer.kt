package com.foodsoul.data.dto.cart

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A discount applied to an item: [discountAmount] (money or percent, as [type]) for [forCount] pieces. */
data class CartSpecialOffer(
    @SerializedName("name")
    val name: String,
    @SerializedName("for_count")
    val forCount: Int,
    @SerializedName("discount_amount")
    val discountAmount: Double,
    @SerializedName("type")
    val type: CartSpecialOfferType,
    /** Shown as a crossed-out old price: already taken off the item's price. */
    @SerializedName("show_in_old_price")
    val showInOldPrice: Boolean,
    @SerializedName("next_item")
    val isNextItem: Boolean
) : Serializable
