package app.cart

import app.prefs.LocationPrefs
import com.foodsoul.data.dto.PhoneInfo
import com.foodsoul.data.dto.auth.AuthDto
import fa.e_2
import fa.m_2
import java.util.Locale

/**
 * Builds auth request parameters from AuthDto.
 */
object AuthRequestBuilder {

    fun buildAuthParams(authDto: AuthDto): m_2 {
        val map = m_2()

        authDto.phone?.let { phone ->
            val phoneInfo = PhoneInfo(LocationPrefs.phoneCode, phone)
            map.q("phone", e_2().z(phoneInfo))
        }
        authDto.name?.let { map.v("name", it) }
        authDto.gender?.let { map.v("gender", it.name.lowercase(Locale.US)) }
        authDto.birthday?.let { map.v("date_of_birth", it) }
        authDto.captcha?.let { map.v("captcha", it) }
        authDto.code?.let { map.v("security_code", it) }
        authDto.referralCode?.let { map.v("referral_code", it) }
        authDto.requestId?.let { map.v("request_id", it) }

        return map
    }
}
