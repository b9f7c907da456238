/*
 * Gson stores the address, the two phone format ids and a map of field values. getData and setData
 * read and write that map under each name's lowerCaseName, and phone is a view of the sender phone
 * entry in the same map.
 */
package com.foodsoul.data.dto

import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.google.gson.annotations.SerializedName

/** The order form's values kept between orders, keyed by lower-cased TextDataModelName. */
class User {

    @SerializedName("address")
    var address: Address = Address()

    @SerializedName("data")
    private val data: MutableMap<String, String> = LinkedHashMap()

    @SerializedName("sender_phone_format_id")
    var senderPhoneFormatId: String? = null

    @SerializedName("recipient_phone_format_id")
    var recipientPhoneFormatId: String? = null

    /** The sender's phone number. */
    var phone: String?
        get() = getData(TextDataModelName.SENDER_PHONE_NUMBER)
        set(value) {
            // Assigning null removes the entry, so getData then returns null rather than an old
            // value.
            if (value == null) {
                data.remove(TextDataModelName.SENDER_PHONE_NUMBER.lowerCaseName)
            } else {
                setData(TextDataModelName.SENDER_PHONE_NUMBER, value)
            }
        }

    fun getData(name: TextDataModelName): String? = data[name.lowerCaseName]

    fun setData(name: TextDataModelName, value: String) {
        data[name.lowerCaseName] = value
    }

    /**
     * Resets all four fields, giving a fresh empty Address rather than null so address stays
     * non-null.
     */
    fun clear() {
        data.clear()
        senderPhoneFormatId = null
        recipientPhoneFormatId = null
        address = Address()
    }
}
