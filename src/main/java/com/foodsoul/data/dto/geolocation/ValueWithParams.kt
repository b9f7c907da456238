package com.foodsoul.data.dto.geolocation

import com.google.gson.annotations.SerializedName

/**
 * A geocoder answer field found in a list: in the list at [fromFirstParam], the entry whose list
 * [resultsKey] holds [eqValue] gives its [returnKey] (as GeoResponseParser.findMatchingValue).
 */
class ValueWithParams(
    @SerializedName("from_first_param")
    val fromFirstParam: String? = null,
    @SerializedName("eq_value")
    val eqValue: String? = null,
    @SerializedName("return_key")
    val returnKey: String? = null,
    @SerializedName("results_key")
    val resultsKey: String? = null
)
