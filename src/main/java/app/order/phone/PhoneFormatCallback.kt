/*
 * Applies a chosen phone format to the order view. For the sender or recipient name, the format id
 * is stored in the matching field, and a null format stores a null id. Any other name stores
 * nothing. In every case the refresh action registered for that name is then run.
 */
package app.order.phone

import com.foodsoul.data.dto.locations.PhoneFormat
import com.foodsoul.data.dto.textdata.TextDataModelName

internal class PhoneFormatCallback(private val name: TextDataModelName?, private val fragment: PersonalInfoFragment):((PhoneFormat?)->Unit){
    override fun invoke(phone: PhoneFormat?) {
        val id = phone?.id
        when(name){
            TextDataModelName.SENDER_PHONE_NUMBER -> fragment.orderView?.setSenderPhoneFormatId(id)
            TextDataModelName.RECIPIENT_PHONE_NUMBER -> fragment.orderView?.setRecipientPhoneFormatId(id)
            else -> {

            }
        }
        fragment.orderView?.refreshPhoneNumberFields?.get(name)?.invoke()
    }

}
