package com.foodsoul.data.dto.pickup

import com.foodsoul.data.dto.BaseBranch
import com.foodsoul.data.dto.locations.Coordinates
import com.google.gson.annotations.SerializedName

/** A pickup point of a city. */
class PickupAddress : BaseBranch() {

    /**
     * Blank when the JSON has none, so the name is shown instead; whitespace alone also counts as
     * blank.
     */
    @SerializedName("address")
    val address: String = ""

    @SerializedName("coordinates")
    private val coordinates: Coordinates? = null

    @SerializedName("settings")
    val settings: PickupSettings? = null

    fun getCoordinates(): Coordinates? = coordinates

    /** The address to show, or the point's name when it has none. */
    fun getShowingPickupAddress(): String = address.ifBlank { name }
}
