/*
 * Holds the chain's keys for the analytics services, read by Gson from the settings JSON. Every
 * value is nullable with a null default, so a key the server leaves out stays null.
 */
package com.foodsoul.data.dto.settings

import com.google.gson.annotations.SerializedName

/** The chain's keys of the analytics services. */
class AnalyticsSettings(
    @SerializedName("apps_flyer_key")
    val appsFlyerKey: String? = null,
    @SerializedName("flurry_key")
    val flurryKey: String? = null,
    @SerializedName("yandex_key")
    val yandexKey: String? = null,
    @SerializedName("facebook")
    val facebook: Facebook? = null
) {
    /**
     * The Facebook app's id and name, kept as two separate strings; either one may be null on its
     * own.
     */
    class Facebook(
        /** Facebook app id. */
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("name")
        val name: String? = null
    )
}
