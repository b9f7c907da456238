/*
 * A mutable delivery address that Gson and Parcel both carry. Derived properties build the display
 * line from street and house, parse the coordinate strings into GeoCoordinates, and choose the
 * save action from whether id is set. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. newInstance starts an address from a geocoded result.
 */
package com.foodsoul.data.dto.address

import android.os.Parcel
import android.os.Parcelable
import com.foodsoul.data.dto.geolocation.GeoAddress
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.google.gson.annotations.SerializedName

/** A saved delivery address of the client; sent as the body of client/addresses/{add|update}. */
class Address() : Parcelable {

    @SerializedName("id")
    var id: Int? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("type")
    var type: AddressType? = null

    @SerializedName("street")
    var street: String? = null

    @SerializedName("house")
    var house: String? = null

    @SerializedName("building")
    var building: String? = null

    @SerializedName("entrance")
    var entrance: String? = null

    @SerializedName("entrance_code")
    var entranceCode: String? = null

    @SerializedName("floor")
    var floor: String? = null

    @SerializedName("apartment")
    var apartment: String? = null

    @SerializedName("zip_code")
    var zipCode: String? = null

    @SerializedName("latitude")
    var latitude: String? = null

    @SerializedName("longitude")
    var longitude: String? = null

    /** Path segment of the save request: a stored address is updated, a new one added. */
    val actionType: String
        get() = if (id == null) "add" else "update"

    /**
     * Joins the non-blank parts among street and house: street "Main" with house "12" gives "Main,
     * 12", a blank street with house "12" gives "12", and both blank give an empty string.
     */
    val addressString: String
        get() = listOf(street, house).filterNot { it.isNullOrBlank() }.joinToString(", ")

    /**
     * Coordinates are stored as strings; both must parse as doubles, so "43.2" works while null,
     * "" or "abc" in either one gives null.
     */
    val geoCoords: GeoCoordinates?
        get() {
            val lat = latitude?.toDoubleOrNull() ?: return null
            val lon = longitude?.toDoubleOrNull() ?: return null
            return GeoCoordinates(lat, lon)
        }

    /**
     * Only street and house are checked; every other field may be empty.
     */
    fun isComplete(): Boolean = !street.isNullOrBlank() && !house.isNullOrBlank()

    /**
     * Reads must follow writeToParcel field by field, since a Parcel has no keys; a changed order
     * would shift every later value.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as Int?
        name = parcel.readString()
        // The type travels as its constant name, and valueOf turns it back; a null name stays
        // null.
        type = parcel.readString()?.let { AddressType.valueOf(it) }
        street = parcel.readString()
        house = parcel.readString()
        building = parcel.readString()
        entrance = parcel.readString()
        entranceCode = parcel.readString()
        floor = parcel.readString()
        apartment = parcel.readString()
        zipCode = parcel.readString()
        latitude = parcel.readString()
        longitude = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue is used because id is a nullable Int, which writeInt cannot carry as null.
        dest.writeValue(id)
        dest.writeString(name)
        dest.writeString(type?.name)
        dest.writeString(street)
        dest.writeString(house)
        dest.writeString(building)
        dest.writeString(entrance)
        dest.writeString(entranceCode)
        dest.writeString(floor)
        dest.writeString(apartment)
        dest.writeString(zipCode)
        dest.writeString(latitude)
        dest.writeString(longitude)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(source: Parcel): Address = Address(source)

        override fun newArray(size: Int): Array<Address?> = arrayOfNulls(size)

        /**
         * Only street, house and the coordinates are copied; id stays null, so actionType of the
         * result is "add".
         */
        fun newInstance(geoAddress: GeoAddress): Address = Address().apply {
            street = geoAddress.street
            house = geoAddress.house
            latitude = geoAddress.latitude
            longitude = geoAddress.longitude
        }
    }
}
