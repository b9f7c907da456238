/*
 * Turns an AuthDto into the JSON body of an auth request, adding a property only for each field
 * that is non-null.
 */
package app.cart

import app.prefs.LocationPrefs
import com.foodsoul.data.dto.PhoneInfo
import com.foodsoul.data.dto.auth.AuthDto
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.Locale

/**
 * Builds auth request parameters from AuthDto.
 */
object AuthRequestBuilder {

    fun buildAuthParams(authDto: AuthDto): JsonObject {
        val map = JsonObject()

        authDto.phone?.let { phone ->
            val phoneInfo = PhoneInfo(LocationPrefs.getPhoneFormatId(), phone)
            // The phone goes in as a nested object pairing it with the phone format id from
            // location preferences, not as a plain string.
            map.add("phone", Gson().toJsonTree(phoneInfo))
        }
        authDto.name?.let { map.addProperty("name", it) }
        // Gender is sent as its enum constant name in lower case, using Locale.US so the result
        // does not depend on the device locale.
        authDto.gender?.let { map.addProperty("gender", it.name.lowercase(Locale.US)) }
        authDto.birthday?.let { map.addProperty("date_of_birth", it) }
        authDto.captcha?.let { map.addProperty("captcha", it) }
        authDto.code?.let { map.addProperty("security_code", it) }
        authDto.referralCode?.let { map.addProperty("referral_code", it) }
        authDto.requestId?.let { map.addProperty("request_id", it) }

        return map
    }
}
