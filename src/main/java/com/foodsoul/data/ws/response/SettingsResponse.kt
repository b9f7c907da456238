/*
 * Gson maps the answer's "settings" object into the nested Settings holder. Each of its three
 * sections stays null when the server leaves it out, and so does the holder itself, so readers
 * must check both levels for null.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.settings.AnalyticsSettings
import com.foodsoul.data.dto.settings.OptionsSettings
import com.foodsoul.data.dto.settings.ThemeSettings
import com.google.gson.annotations.SerializedName

// The chain's app settings: theme, analytics keys and ordering options.
class SettingsResponse : BaseResponse<Any>() {

    @SerializedName("settings")
    val settings: Settings? = null

    class Settings {

        @SerializedName("theme")
        val theme: ThemeSettings? = null

        @SerializedName("analytics")
        val analyticsSettings: AnalyticsSettings? = null

        @SerializedName("options")
        val options: OptionsSettings? = null
    }
}
