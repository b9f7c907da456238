package com.foodsoul.data.dto.locations

import app.util.LocalizationKeys
import com.google.gson.annotations.SerializedName

/** A country's phone number format. */
class PhoneFormat {

    /**
     * An empty string when the answer has no id.
     */
    @SerializedName("id")
    val id: String = ""

    @SerializedName("country")
    val country: PhoneCountry? = null

    /** The input mask, digits in brackets: "+7 ([000]) [000]-[00]-[00]". */
    @SerializedName("mask")
    val mask: String? = null

    /** Flag and country name, as listed in a phone format picker. */
    val nameWithFlag: String?
        get() {
            // Without a country there is no label.
            val country = country ?: return null
            // A missing part is dropped, so only the name shows when the flag is null. Empty when
            // both are missing.
            return listOfNotNull(country.flag, country.countryTransName()).joinToString(" ")
        }

    /**
     * This flag belongs to the phone format and is separate from Country.flag.
     */
    class PhoneCountry(
        /** Calling code, e.g. "+7". */
        @SerializedName("code")
        val code: String? = null,
        @SerializedName("flag")
        val flag: String? = null,
        @SerializedName("name")
        val name: String? = null
    ) {
        /** The country name in the app's language. */
        fun countryTransName(): String? = name?.let { LocalizationKeys.localizedCountryName(it) }
    }
}
