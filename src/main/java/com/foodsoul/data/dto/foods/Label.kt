package com.foodsoul.data.dto.foods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A mark shown on foods (new, spicy ...). */
data class Label(
    @SerializedName("id")
    private val id: Int = 0
) : Serializable {

    fun getId(): Int = id
}
