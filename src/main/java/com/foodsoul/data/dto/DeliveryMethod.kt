/*
 * Gson maps the JSON strings pickup and courier onto these constants.
 */
package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName

enum class DeliveryMethod {
    @SerializedName("pickup")
    PICKUP,

    @SerializedName("courier")
    COURIER
}
