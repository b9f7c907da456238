package com.foodsoul.data.dto.foods

import com.google.gson.annotations.SerializedName

/** How modifiers of a group are chosen: one or all of them, once or many times each. */
enum class SelectType {
    /**
     * Gson maps the server's snake_case names; an unknown value reads as null.
     */
    @SerializedName("one_one")
    ONE_ONE,

    @SerializedName("one_unlimited")
    ONE_UNLIMITED,

    @SerializedName("all_one")
    ALL_ONE,

    @SerializedName("all_unlimited")
    ALL_UNLIMITED
}
