/*
 * Gson maps male and female onto these constants, each holding a string resource id as hintRes.
 */
package com.foodsoul.data.dto

import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import kz.FoodSoul.AtyrauHutorok.R

enum class Gender(@StringRes val hintRes: Int) {
    @SerializedName("male")
    MALE(R.string.gender_male),

    @SerializedName("female")
    FEMALE(R.string.gender_female)
}
