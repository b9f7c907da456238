/*
 * Holds the sign-in form data and the server's confirmation state, and passes it between Android
 * components as a Parcelable. The constructor fields are what the client typed. requestId,
 * callPhone, link and methods are filled after a confirmation request, through setTelegramValues
 * or setPhoneCallValues, which both set requestId. writeToParcel and createFromParcel must keep
 * the same field order, because the strings are read back by position.
 */
package com.foodsoul.data.dto.auth

import android.os.Parcel
import android.os.Parcelable
import com.foodsoul.data.dto.Gender

/** What the client entered to sign in, and the state of the confirmation. */
class AuthDto(
    var phone: String? = null,
    var name: String? = null,
    var gender: Gender? = null,
    var birthday: String? = null,
    var captcha: String? = null,
    var code: String? = null,
    var referralCode: String? = null
) : Parcelable {

    var requestId: String? = null
    var callPhone: String? = null
    var link: String? = null
        private set
    var methods: AuthMethods? = null

    fun setTelegramValues(requestId: String?, link: String?) {
        this.requestId = requestId
        this.link = link
    }

    fun setPhoneCallValues(requestId: String?, callPhone: String?) {
        this.requestId = requestId
        this.callPhone = callPhone
    }

    /**
     * Gender is written by its enum name, and null stays null. createFromParcel reads it back with
     * Gender.valueOf, so a renamed constant would throw on restore.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(phone)
        dest.writeString(name)
        dest.writeString(gender?.name)
        dest.writeString(birthday)
        dest.writeString(captcha)
        dest.writeString(code)
        dest.writeString(referralCode)
        dest.writeString(requestId)
        dest.writeString(callPhone)
        dest.writeString(link)
        dest.writeParcelable(methods, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AuthDto> {
        override fun createFromParcel(source: Parcel): AuthDto = AuthDto(
            phone = source.readString(),
            name = source.readString(),
            gender = source.readString()?.let { Gender.valueOf(it) },
            birthday = source.readString(),
            captcha = source.readString(),
            code = source.readString(),
            referralCode = source.readString()
        ).apply {
            // The four fields outside the constructor are read after the seven constructor ones,
            // matching the order in which they were written.
            requestId = source.readString()
            callPhone = source.readString()
            link = source.readString()
            methods = source.readParcelable(AuthMethods::class.java.classLoader)
        }

        override fun newArray(size: Int): Array<AuthDto?> = arrayOfNulls(size)
    }
}
