/*
 * Gson reads the JSON value food_and_drink into the only constant.
 */
package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName

enum class ActivityField {
    @SerializedName("food_and_drink")
    FOOD_AND_DRINK
}
