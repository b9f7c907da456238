/*
 * Wraps the server's choice of code delivery method and makes it Parcelable, so that AuthDto can
 * carry it.
 */
package com.foodsoul.data.dto.auth

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The way the login code comes this time. */
class AuthMethods(
    @SerializedName("current")
    val current: AuthMethodTypes? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Stored by enum name. A null current is written as null and restored as null, while an
        // unknown name would make valueOf throw.
        dest.writeString(current?.name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AuthMethods> {
        override fun createFromParcel(source: Parcel): AuthMethods =
            AuthMethods(source.readString()?.let { AuthMethodTypes.valueOf(it) })

        override fun newArray(size: Int): Array<AuthMethods?> = arrayOfNulls(size)
    }
}
