package com.foodsoul.data.dto.payment

import android.os.Parcel
import android.os.Parcelable

/** A 3-D Secure step of a Google Pay payment (opened by FoodSoulWebView). */
class D3S() : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<D3S> {
        override fun createFromParcel(source: Parcel): D3S = D3S()

        override fun newArray(size: Int): Array<D3S?> = arrayOfNulls(size)
    }
}
