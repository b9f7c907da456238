package com.foodsoul.data.dto.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A 3-D Secure step of a Google Pay payment (opened by FoodSoulWebView): the bank's page and the form posted to it. */
class D3S(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("post_data")
    val postData: String? = null,
    @SerializedName("url_back")
    val urlBack: UrlBack? = null
) : Parcelable {

    /**
     * createFromParcel reads the fields back in this same order; change both sides together or the
     * parcel is misread.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(postData)
        dest.writeSerializable(urlBack)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<D3S> {
        /**
         * A null urlBack, or a serializable of another type, comes back as a null urlBack through
         * the safe cast.
         */
        override fun createFromParcel(source: Parcel): D3S =
            D3S(source.readString(), source.readString(), source.readSerializable() as? UrlBack)

        override fun newArray(size: Int): Array<D3S?> = arrayOfNulls(size)
    }
}
