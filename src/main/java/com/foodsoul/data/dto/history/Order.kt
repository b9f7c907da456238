/*
 * A placed order as Gson reads it for the history. It holds status, dates, payment, items, pickup
 * or delivery address, contact and recipient details, and order options. Every property is a
 * read-only val with a default, which stays when the answer omits that field.
 */
package com.foodsoul.data.dto.history

import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.dto.pickup.PickupAddress
import com.google.gson.annotations.SerializedName
import java.util.Date

/** A placed order as the history shows it; [status] is a server code such as "in_kitchen". */
class Order {

    @SerializedName("id")
    val id: String? = null

    @SerializedName("number")
    val number: String? = null

    /**
     * Defaults to empty rather than null, so status checks need no null handling.
     */
    @SerializedName("status")
    val status: String = ""

    /**
     * Defaults to the moment the object is created when the answer has no date.
     */
    @SerializedName("date")
    val date: Date = Date()

    @SerializedName("date_pre_order")
    val datePreOrder: Date? = null

    /** Unix seconds the countdown starts from. */
    @SerializedName("timestamp_countdown")
    val timestampCountdown: String? = null

    @SerializedName("minutes_to_done")
    val minutesToDone: String? = null

    @SerializedName("payment")
    val payment: Payment? = null

    /**
     * Defaults to an empty CartOrder, so items can be read when the answer omits the cart.
     */
    @SerializedName("cart_order")
    val cartOrder: CartOrder = CartOrder()

    /** Set for pickup orders. */
    @SerializedName("pickup_address")
    val pickupAddress: PickupAddress? = null

    @SerializedName("change")
    val change: String? = null

    @SerializedName("discount")
    val discount: String? = null

    @SerializedName("persons")
    val persons: String? = null

    @SerializedName("comment")
    val comment: String? = null

    @SerializedName("postcard")
    val postcard: String? = null

    /**
     * These three flags are nullable, so null means the answer did not state the option, as
     * distinct from false.
     */
    @SerializedName("contactless_service")
    val contactlessService: Boolean? = null

    @SerializedName("cutlery")
    val cutlery: Boolean? = null

    @SerializedName("not_call_back")
    val notCallBack: Boolean? = null

    @SerializedName("name")
    val name: String? = null

    @SerializedName("phone")
    val phone: String? = null

    /**
     * Id of the phone format the phone is written in; the recipient's phone has its own.
     */
    @SerializedName("phone_format_id")
    val phoneFormatId: String? = null

    @SerializedName("recipient_name")
    val recipientName: String? = null

    @SerializedName("recipient_phone")
    val recipientPhone: String? = null

    @SerializedName("recipient_phone_format_id")
    val recipientPhoneFormatId: String? = null

    @SerializedName("zip_code")
    val zipCode: String? = null

    @SerializedName("address_line_1")
    val addressLine1: String? = null

    @SerializedName("address_line_2")
    val addressLine2: String? = null

    @SerializedName("street")
    val street: String? = null

    @SerializedName("house")
    val house: String? = null

    @SerializedName("building")
    val building: String? = null

    @SerializedName("entrance")
    val entrance: String? = null

    @SerializedName("entrance_code")
    val entranceCode: String? = null

    @SerializedName("floor")
    val floor: String? = null

    @SerializedName("apartment")
    val apartment: String? = null

    @SerializedName("address_string")
    val addressString: String? = null

    /** What the client pays for the order. */
    @SerializedName("sum_to_pay")
    val sumToPay: Double? = null
}
