/*
 * The HTTP method a geocoder request is sent with, read by Gson.
 */
package com.foodsoul.data.dto.geolocation

import com.google.gson.annotations.SerializedName

enum class HttpMethod {
    @SerializedName("get")
    GET,

    @SerializedName("post")
    POST
}
