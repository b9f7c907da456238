package com.foodsoul.data.dto.history

import com.google.gson.annotations.SerializedName

/** A line of a past order; [id] is the parameter id. */
class CartOrderItem(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("vendor_code")
    val vendorCode: String? = null,
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("modifiers")
    val modifiers: List<Modifier>? = null
) {
    /** Filled from the menu's food image. */
    @SerializedName("image_url")
    var imageUrl: String? = null

    /**
     * A modifier as stored with the order: id, name and count only, separate from foods.Modifier.
     */
    class Modifier(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("name")
        val name: String = "",
        @SerializedName("count")
        val count: Int = 0
    )
}
