/*
 * Form field model for a text input. Its title is the translated hint of its model name, and its
 * value and input type are fixed at construction.
 */
package app.model.form

import app.inputtype.InputType
import app.model.FormFieldModel
import com.foodsoul.data.dto.textdata.TextDataModelName
import app.cart.TranslatedStrings
class TextFieldModel(
    override val modelName: TextDataModelName,
    value: String?,
    fieldType: InputType = InputType.TEXT,
    private val required: Boolean = false
) : FormFieldModel {

    override val message: String? = value

    override val inputViewType: InputType = fieldType

    override val title: String
        get() = TranslatedStrings.getString(modelName.hintResId)

    override fun requiredModel() = required

    private var currentPhoneFormatId: String? = null

    override val phoneFormatId: String?
        get() = currentPhoneFormatId

    override fun setPhoneFormatId(phoneFormatId: String?): Boolean {
        currentPhoneFormatId = phoneFormatId
        // Always stores the new id and reports success.
        return true
    }

    override fun forcePhoneMask() = true
}
