package com.foodsoul.data.dto.foods

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A mark shown on foods (new, spicy ...). */
data class Label(
    @SerializedName("id")
    private val id: Int = 0,
    @SerializedName("name")
    val name: String? = null,
    /** Hex RGB without '#', e.g. "43A047". */
    @SerializedName("color")
    val color: String? = null
) : Serializable {

    /**
     * Read through a method because id is private; data-class equality still compares it.
     */
    fun getId(): Int = id
}
