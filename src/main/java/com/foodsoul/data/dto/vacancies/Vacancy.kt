/*
 * Maps one job opening from the server's JSON through Gson's field names.
 */
package com.foodsoul.data.dto.vacancies

import com.google.gson.annotations.SerializedName

/**
 * The id starts as an empty string and every other value as null. The text fields stay raw
 * strings, and count is null when absent.
 */
class Vacancy(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("image_full")
    val imageFull: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("salary")
    val salary: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("duties")
    val duties: String? = null,
    @SerializedName("requirements")
    val requirements: String? = null,
    @SerializedName("conditions")
    val conditions: String? = null,
    @SerializedName("count")
    val count: Int? = null
)
