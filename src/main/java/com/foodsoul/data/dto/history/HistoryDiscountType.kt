/*
 * Whether a past order's discount is a fixed sum or a percent.
 */
package com.foodsoul.data.dto.history

import com.google.gson.annotations.SerializedName

enum class HistoryDiscountType {
    @SerializedName("fixed")
    FIXED,

    @SerializedName("percent")
    PERCENT
}
