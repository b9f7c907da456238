/*
 * Reasons a bonus entry was accrued or withdrawn, matched by Gson annotations to the lowercase
 * JSON values.
 */
package com.foodsoul.data.dto.bonuses

import com.google.gson.annotations.SerializedName

enum class BonusType {
    @SerializedName("birthday")
    BIRTHDAY,

    @SerializedName("order")
    ORDER,

    @SerializedName("feedback")
    FEEDBACK,

    @SerializedName("promo_code")
    PROMO_CODE,

    @SerializedName("registration")
    REGISTRATION,

    @SerializedName("gift")
    GIFT
}
