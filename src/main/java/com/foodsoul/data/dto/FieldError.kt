/*
 * A Parcelable with no state: nothing is written, and reading back yields a new empty FieldError.
 */
package com.foodsoul.data.dto

import android.os.Parcel
import android.os.Parcelable

class FieldError() : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FieldError> {
        override fun createFromParcel(source: Parcel): FieldError = FieldError()

        override fun newArray(size: Int): Array<FieldError?> = arrayOfNulls(size)
    }
}
