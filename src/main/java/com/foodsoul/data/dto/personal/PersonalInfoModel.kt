/*
 * Holds one order form field's name, group, hint, value, input type and data type, and exposes
 * them through FormFieldModel. The phone format id is the only state changed after creation.
 */
package com.foodsoul.data.dto.personal

import app.inputtype.InputType
import app.model.FormFieldModel
import com.foodsoul.data.dto.PersonalFields
import com.foodsoul.data.dto.TextDataType
import com.foodsoul.data.dto.textdata.TextDataModelName

/** A field of the order form, made from the branch's TextData. */
class PersonalInfoModel(
    val name: TextDataModelName,
    val group: PersonalFields?,
    val required: Boolean?,
    val length: Int?,
    val hint: String,
    val value: String,
    val inputType: InputType,
    val dtype: TextDataType?
) : FormFieldModel {

    private var currentPhoneFormatId: String? = null

    override val modelName: TextDataModelName
        get() = name

    override val inputViewType: InputType
        get() = inputType

    override val title: String
        get() = hint

    override val message: String
        get() = value

    /**
     * A missing length becomes 0.
     */
    override val maxCount: Int
        get() = length ?: 0

    override val phoneFormatId: String?
        get() = currentPhoneFormatId

    /**
     * Stores the id so that phoneFormatId reads it back, and reports success for any value, null
     * included.
     */
    override fun setPhoneFormatId(formatId: String?): Boolean {
        currentPhoneFormatId = formatId
        return true
    }

    override fun textDataType(): TextDataType? = dtype

    /**
     * A null required flag counts as optional.
     */
    override fun requiredModel(): Boolean = required == true

    /** The way to pay is the client's own choice: the order form starts with none. */
    override fun selectSpinnerFirstItem(): Boolean = name != TextDataModelName.PAYMENT_TYPE
}
