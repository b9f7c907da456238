/*
 * Kinds of delivery address, read by Gson from their JSON names, each with a string label and an
 * icon resource.
 */
package com.foodsoul.data.dto.address

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import kz.FoodSoul.AtyrauHutorok.R

enum class AddressType(@StringRes val descriptionInt: Int, @DrawableRes val iconRes: Int) {
    @SerializedName("home")
    HOME(R.string.address_type_home, R.drawable.ic_house)
}
