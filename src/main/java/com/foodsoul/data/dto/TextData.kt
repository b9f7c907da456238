package com.foodsoul.data.dto

import com.google.gson.annotations.SerializedName

/** A form field the branch asks for; [name] is a lower-cased TextDataModelName. */
class TextData(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("type")
    val type: TextDataType? = null,
    @SerializedName("group")
    val group: PersonalFields? = null,
    @SerializedName("required")
    val required: Boolean? = null,
    @SerializedName("length")
    val length: Int? = null
)
