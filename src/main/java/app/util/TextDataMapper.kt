/*
 * Turns text-data model field names into resource keys. Address and contact fields map through
 * AddressField, and any other name is returned unchanged.
 */
package app.util

import com.foodsoul.data.dto.textdata.TextDataModelName

object TextDataMapper {
    /** Map a model-field enum to its resource key. */
    fun mapModelName(textData: TextDataModelName): String {
        val modelName = textData.name.lowercase()
        return mapLowerCaseName(modelName)
    }

    /** Map a raw lower-cased model-field name to its resource key. */
    fun mapLowerCaseName(textData: String): String {
        // RECIPIENT_NAME and SENDER_NAME both map to the AddressField.NAME key, and an unmatched
        // name such as "comment" comes back as "comment".
        return when (textData) {
            TextDataModelName.ADDRESS_LINE_1.lowerCaseName -> AddressField.LINE_1
            TextDataModelName.ADDRESS_LINE_2.lowerCaseName -> AddressField.LINE_2
            TextDataModelName.RECIPIENT_NAME.lowerCaseName -> AddressField.NAME
            TextDataModelName.RECIPIENT_PHONE_NUMBER.lowerCaseName -> AddressField.NUMBER
            TextDataModelName.SENDER_EMAIL.lowerCaseName -> AddressField.EMAIL
            TextDataModelName.SENDER_NAME.lowerCaseName -> AddressField.NAME
            TextDataModelName.SENDER_PHONE_NUMBER.lowerCaseName -> AddressField.NUMBER
            else -> null
        }?.getResourceKey()
            ?: textData
    }
}
