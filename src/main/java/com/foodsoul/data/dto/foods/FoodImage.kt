/*
 * Image addresses of a food; CartItem keeps only the portrait one.
 */
package com.foodsoul.data.dto.foods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class FoodImage(
    @SerializedName("portrait")
    val portrait: String? = null
) : Serializable
