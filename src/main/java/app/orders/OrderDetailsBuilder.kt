/*
 * Turns one history order into titled sections of display rows, keyed by translated section titles
 * in display order. A single pass reads the order's optional fields and adds a row only for each
 * one present. Rows are grouped into common, sender, recipient, address, basket and history
 * sections, and sender, recipient and address are left out when they have nothing to show or do
 * not apply. Row labels come from each TextDataModelName's hint resource through
 * TranslatedStrings, status text and colour come from OrderStatusHelper, and phone formats fall
 * back to LocationPrefs. A second method gives a one-line address for the same order.
 */
package app.orders

import android.content.Context
import app.cart.OrderStatusHelper
import app.cart.TranslatedStrings
import app.model.FormFieldModel
import app.prefs.LocationPrefs
import app.util.DateFormatProvider
import com.foodsoul.data.dto.PersonalFields
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.dto.history.OrderStatus
import com.foodsoul.data.dto.history.OrderTitleModel
import com.foodsoul.data.dto.payment.PaymentStatus
import com.foodsoul.data.dto.payment.PaymentStatusManager
import com.foodsoul.data.dto.textdata.TextDataModelName
import kz.FoodSoul.AtyrauHutorok.R

object OrderDetailsBuilder {

    /**
     * Each section's list is built in full before it is put in the map, and each section is put
     * only once, so the order of insertion here fixes its position. Common, basket and history are
     * always present; sender, recipient and address depend on the order's data.
     */
    fun buildDetailSections(
        context: Context,
        order: Order
    ): Map<String, List<FormFieldModel>> {
        // linkedMapOf keeps insertion order, which is the display order of the sections. Because
        // the keys are translated titles, two sections whose titles translate to the same text
        // would share one entry, and the later list would replace the earlier one.
        val result = linkedMapOf<String, List<FormFieldModel>>()

        val commonSection = mutableListOf<FormFieldModel>()
        val dateFormat = DateFormatProvider.getDateFormat()

        // The order number is hidden while payment is still awaited or when the order is canceled.
        // For example, a paid order with number 42 gets a number row, but the same order awaiting
        // payment gets none.
        if (order.payment?.status != PaymentStatus.WAITING_FOR_PAYMENT &&
            OrderStatusHelper.getOrderStatus(order) != OrderStatus.STATUS_CANCELED) {
            order.number?.let {
                val title = TextDataModelName.ORDER_NUMBER
                commonSection += OrderTitleModel(title, TranslatedStrings.getString(title.hintResId), it)
            }
        }

        // The time row and the status row are added without conditions, so the common section is
        // never empty.
        val time = dateFormat.format(order.date)
        val timeTitle = TextDataModelName.ORDER_TIME
        commonSection += OrderTitleModel(timeTitle, TranslatedStrings.getString(timeTitle.hintResId), time)

        order.datePreOrder?.let {
            val preTime = dateFormat.format(it)
            val preTitle = TextDataModelName.PRE_ORDER_DELIVER_TO
            commonSection += OrderTitleModel(preTitle, TranslatedStrings.getString(preTitle.hintResId), preTime)
        }

        // Status text comes from the raw status code, while the colour is worked out from the
        // whole order.
        val statusText = OrderStatusHelper.getStatusTextFromCode(order.status)
        val statusColor = OrderStatusHelper.getStatusColor(context, order)
        val statusTitle = TextDataModelName.ORDER_STATUS
        // Unlike the other rows, the status row takes its label from a fixed string resource
        // rather than from its model name's hint. It also passes the colour and a true flag.
        commonSection += OrderTitleModel(
            statusTitle,
            TranslatedStrings.getString(R.string.history_details_status),
            statusText,
            statusColor,
            true
        )

        order.change?.let {
            val t = TextDataModelName.CHANGE
            commonSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
        }

        order.discount?.let {
            val t = TextDataModelName.DISCOUNT
            commonSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
        }

        order.payment?.name?.let {
            val t = TextDataModelName.ORDER_HISTORY_PAYMENT_TYPE
            commonSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
        }

        // Payment status is shown only for online payments whose raw status string is not
        // "canceled". This compares the status code directly, while the number check above uses
        // OrderStatusHelper.getOrderStatus.
        if (order.payment?.isOnlinePay() == true && order.status != "canceled") {
            val paystr = PaymentStatusManager.translate(order.payment?.status)
            val payTitle = TextDataModelName.ORDER_HISTORY_PAY_STATUS
            commonSection += OrderTitleModel(payTitle, TranslatedStrings.getString(payTitle.hintResId), paystr)
        }

        order.persons?.let {
            val t = TextDataModelName.PERSONS
            commonSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
        }

        order.comment?.let {
            val t = TextDataModelName.COMMENT
            commonSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
        }

        order.postcard?.let {
            val t = TextDataModelName.GREETING_CARD
            commonSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
        }

        // The pickup row shows the pickup address in its display form. Its presence also removes
        // the address section further down.
        order.pickupAddress?.let {
            val t = TextDataModelName.PICKUP
            commonSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it.getShowingPickupAddress())
        }

        // Service options are listed only when they were enabled for the order
        order.contactlessService?.let {
            val t = TextDataModelName.CONTACTLESS_SERVICE
            val model = OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), toYesNo(it))
            // The row is built before the check but added only when the flag is true, so false and
            // null both leave the option out.
            if (it) commonSection += model
        }

        order.cutlery?.let {
            val t = TextDataModelName.CUTLERY
            val model = OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), toYesNo(it))
            if (it) commonSection += model
        }

        order.notCallBack?.let {
            val t = TextDataModelName.NOT_CALL_BACK
            val model = OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), toYesNo(it))
            if (it) commonSection += model
        }

        val commonTitle = TranslatedStrings.getString(PersonalFields.COMMON_INFORMATION.getDescription())
        result[commonTitle] = commonSection

        val senderSection = mutableListOf<FormFieldModel>()
        order.name?.let {
            val t = TextDataModelName.SENDER_NAME
            senderSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
        }

        order.phone?.let {
            val t = TextDataModelName.SENDER_PHONE_NUMBER
            val phoneModel = OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
            // The phone format falls back to the current location's format when the order's own id
            // is null or empty; if neither exists, null is set.
            val phoneFormatId = order.phoneFormatId?.takeUnless { it.isEmpty() }
                ?: LocationPrefs.instance.phoneFormat?.id
            phoneModel.setPhoneFormatId(phoneFormatId)
            senderSection += phoneModel
        }

        // A recipient counts as present when either its name or its phone is non-empty. This
        // decides whether a recipient section exists and also sets the flag passed for the sender
        // title.
        val hasRecipient = !order.recipientName.isNullOrEmpty() || !order.recipientPhone.isNullOrEmpty()

        if (senderSection.isNotEmpty()) {
            // The sender section appears only if a name or phone row was added. The description
            // flag is true exactly when there is no recipient.
            val senderTitle = TranslatedStrings.getString(PersonalFields.SENDER.getDescription(!hasRecipient))
            result[senderTitle] = senderSection
        }

        // Inside this block, rows are added for any non-null field, so an empty name next to a set
        // phone still gives an empty name row.
        if (hasRecipient) {
            val recipientSection = mutableListOf<FormFieldModel>()
            order.recipientName?.let {
                val t = TextDataModelName.RECIPIENT_NAME
                recipientSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
            }

            order.recipientPhone?.let {
                val t = TextDataModelName.RECIPIENT_PHONE_NUMBER
                val phoneModel = OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
                val phoneFormatId = order.recipientPhoneFormatId?.takeUnless { it.isEmpty() }
                    ?: LocationPrefs.instance.phoneFormat?.id
                phoneModel.setPhoneFormatId(phoneFormatId)
                recipientSection += phoneModel
            }

            val recipientTitle = TranslatedStrings.getString(PersonalFields.RECIPIENT.getDescription())
            result[recipientTitle] = recipientSection
        }

        // Address rows are collected in a fixed order, from zip code down to apartment.
        val addressSection = mutableListOf<FormFieldModel>()

        order.zipCode?.let {
            val t = TextDataModelName.ZIP_CODE
            addressSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
        }

        order.addressLine1?.let {
            val t = TextDataModelName.ADDRESS_LINE_1
            addressSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
        }

        order.addressLine2?.let {
            val t = TextDataModelName.ADDRESS_LINE_2
            addressSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
        }

        order.street?.let {
            val t = TextDataModelName.STREET
            addressSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
        }

        order.house?.let {
            val t = TextDataModelName.HOUSE
            addressSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
        }

        order.building?.let {
            val t = TextDataModelName.BUILDING
            addressSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
        }

        order.entrance?.let {
            val t = TextDataModelName.ENTRANCE
            addressSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
        }

        order.entranceCode?.let {
            val t = TextDataModelName.ENTRANCE_CODE
            addressSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
        }

        order.floor?.let {
            val t = TextDataModelName.FLOOR
            addressSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
        }

        order.apartment?.let {
            val t = TextDataModelName.APARTMENT
            addressSection += OrderTitleModel(t, TranslatedStrings.getString(t.hintResId), it)
        }

        // Pickup orders drop the address section even when address fields are filled, so the
        // pickup row in the common section is the only location shown.
        if (addressSection.isNotEmpty() && order.pickupAddress == null) {
            val addressTitle = TranslatedStrings.getString(PersonalFields.ADDRESS.getDescription())
            result[addressTitle] = addressSection
        }

        val basketTitle = TranslatedStrings.getString(PersonalFields.BASKET.getDescription())
        val historyTitle = TranslatedStrings.getString(PersonalFields.HISTORY_OPERATION.getDescription())
        // Basket and history are inserted last with no rows, so the map always ends with these two
        // titles and their contents are not filled by this method.
        result[basketTitle] = emptyList<FormFieldModel>()
        result[historyTitle] = emptyList<FormFieldModel>()
        return result
    }

    /**
     * Pickup orders give the translated pickup label, a colon and the pickup address. Other orders
     * return addressString unchanged, which may be null.
     */
    fun getDisplayAddress(order: Order): String? {
        val pickup = order.pickupAddress ?: return order.addressString
        return "${TranslatedStrings.getString(R.string.basket_pickup)}: ${pickup.getShowingPickupAddress()}"
    }

    /**
     * Maps a flag to the translated yes or no text. In the service options above, only true values
     * reach the map, so only the yes text appears there.
     */
    private fun toYesNo(value: Boolean): String {
        return TranslatedStrings.getString(if (value) R.string.general_yes else R.string.general_no)
    }
}
