package com.foodsoul.data.dto.vacancies

import com.google.gson.annotations.SerializedName

class Vacancy(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("image_full")
    val imageFull: String? = null
)
