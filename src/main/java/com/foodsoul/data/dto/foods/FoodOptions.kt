package com.foodsoul.data.dto.foods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Per-food flags; a null value means the server sent no flag.
 */
class FoodOptions(
    /** Listed in the "Recommended" category too. */
    @SerializedName("recommend")
    val recommend: Boolean? = null
) : Serializable
