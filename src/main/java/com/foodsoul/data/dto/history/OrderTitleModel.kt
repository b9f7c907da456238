/*
 * Adapts a fixed title and value to FormFieldModel, so order details show as read-only text rows.
 * The status row reports bold text in its colour.
 */
package com.foodsoul.data.dto.history

import androidx.annotation.ColorInt
import app.inputtype.InputType
import app.model.FormFieldModel
import com.foodsoul.data.dto.textdata.TextDataModelName

/** A read-only line of the order details: [title] and [value]; the status line is bold in its colour. */
class OrderTitleModel(
    private val name: TextDataModelName,
    override val title: String,
    private val value: String,
    @ColorInt private val color: Int = 0,
    private val isStatus: Boolean = false
) : FormFieldModel {

    private var currentPhoneFormatId: String? = null

    override val modelName: TextDataModelName
        get() = name

    override val inputViewType: InputType
        get() = InputType.TEXT

    override val message: String
        get() = value

    override val phoneFormatId: String?
        get() = currentPhoneFormatId

    /**
     * Keeps the id so that phoneFormatId returns it, and reports success for any value.
     */
    override fun setPhoneFormatId(formatId: String?): Boolean {
        currentPhoneFormatId = formatId
        return true
    }

    override fun textColor(): Int = color

    /**
     * Rows other than the status give null, not false.
     */
    override fun textValueBold(): Boolean? = if (isStatus) true else null
}
