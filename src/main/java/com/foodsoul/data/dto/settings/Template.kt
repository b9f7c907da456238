package com.foodsoul.data.dto.settings

import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import kz.FoodSoul.AtyrauHutorok.R

/** Where the app's sections are listed: in a side menu or in a bottom bar. */
enum class Template(@StringRes val hintRes: Int) {
    /**
     * These are the values the server sends, so the constant names can change without breaking
     * parsing.
     */
    @SerializedName("side_menu")
    SIDE_MENU(R.string.template_side_menu),

    @SerializedName("menu_bottom")
    MENU_BOTTOM(R.string.template_menu_bottom)
}
