/*
 * Defines a form field model for an auth list whose settings are fixed at construction and
 * returned through the FormFieldModel overrides. The phone format id is the only mutable state; it
 * starts null and is replaced by setPhoneFormatId.
 */
package app.form

import app.inputtype.InputType
import app.model.FormFieldModel
import com.foodsoul.data.dto.textdata.TextDataModelName

data class AuthListModel(
    override val modelName: TextDataModelName,
    override val title: String,
    private val forcePhoneMask: Boolean = true,
    override val inputViewType: InputType = InputType.EDIT,
    private val required: Boolean = true,
    private val selectSpinnerFirstItem: Boolean = false
) : FormFieldModel {
    /**
     * Because this is declared in the class body, it is excluded from the data class equals,
     * hashCode and copy.
     */
    private var phoneFormatIdValue: String? = null

    override fun forcePhoneMask(): Boolean {
        return forcePhoneMask
    }

    override val phoneFormatId: String?
        get() = phoneFormatIdValue

    override fun requiredModel(): Boolean {
        return required
    }

    override fun selectSpinnerFirstItem(): Boolean {
        return selectSpinnerFirstItem
    }

    /**
     * Every value, including null, is stored as given and reported as accepted.
     */
    override fun setPhoneFormatId(phoneFormatId: String?): Boolean {
        phoneFormatIdValue = phoneFormatId
        return true
    }

    override fun transparentBackground(): Boolean {
        return true
    }
}
