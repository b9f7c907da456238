package com.foodsoul.data.dto.settings

import com.google.gson.annotations.SerializedName

/**
 * Each flag is nullable: a flag missing from the JSON is null, which is neither true nor false.
 */
class OptionsSettings(
    @SerializedName("client_authorization_required")
    val clientAuthorizationRequired: Boolean? = null,
    @SerializedName("captcha_enabled")
    val captchaEnabled: Boolean? = null,
    /** Ask delivery or pickup when the menu opens. */
    @SerializedName("dialog_delivery_method")
    val dialogDeliveryMethod: Boolean? = null,
    /** Delivery addresses are chosen on the map. */
    @SerializedName("geolocation_mode")
    val geolocationMode: Boolean? = null
)
