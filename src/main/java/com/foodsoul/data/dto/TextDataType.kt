/*
 * Gson maps a field's type string (string, integer, phone, email, boolean) onto these constants.
 */
package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName

enum class TextDataType {
    @SerializedName("string")
    STRING,

    @SerializedName("integer")
    INTEGER,

    @SerializedName("phone")
    PHONE,

    @SerializedName("email")
    EMAIL,

    @SerializedName("boolean")
    BOOLEAN
}
