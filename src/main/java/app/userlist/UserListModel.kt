/*
 * A form field model that implements FormFieldModel, holding a name, title, message, input type
 * and spinner flag. Most overrides only call the interface's own implementation. The phone format
 * id is the only mutable state: setPhoneFormatId writes it and phoneFormatId reads it back.
 */
package app.userlist

import androidx.annotation.ColorInt
import app.inputtype.InputType
import app.model.FormFieldModel
import com.foodsoul.data.dto.textdata.TextDataModelName

class UserListModel(
        override val modelName: TextDataModelName,
        override val title: String,
        override val message: String?,
        override val inputViewType: InputType = InputType.TEXT,
        private val spinnerFirstItem: Boolean = false
) : FormFieldModel {


    /**
     * Null until setPhoneFormatId runs. It is left out of equals and hashCode, so two models that
     * differ only here compare equal.
     */
    private var formatId: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserListModel) return false
        return modelName == other.modelName
                && title == other.title
                && message == other.message
                && inputViewType == other.inputViewType
                && spinnerFirstItem == other.spinnerFirstItem
    }

    override fun forcePhoneMask() = super.forcePhoneMask()

    override val icon: Int
        get() = super.icon

    override val maxCount: Int
        get() = super.maxCount

    override val orderModelName: String?
        get() = super.orderModelName

    /**
     * Returns whatever value was last set, null included.
     */
    override val phoneFormatId get() = formatId

    /**
     * Uses the same fields as equals, which keeps equal models hashing alike.
     */
    override fun hashCode(): Int {
        var result = modelName.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + inputViewType.hashCode()
        result = 31 * result + if (spinnerFirstItem) 1 else 0
        return result
    }

    override fun isCheckboxSelect() = super.isCheckboxSelect()

    override fun isVisible() = super.isVisible()

    override fun requiredModel() = super.requiredModel()

    /**
     * Returns the constructor flag, which defaults to false.
     */
    override fun selectSpinnerFirstItem() = spinnerFirstItem

    /**
     * Accepts null to clear the id, and returns true in every case.
     */
    override fun setPhoneFormatId(format: String?): Boolean {
        formatId = format
        return true
    }

    override fun switchClick() = super.switchClick()

    @ColorInt
    override fun textColor() = super.textColor()

    override fun textDataType() = super.textDataType()

    override fun textValueBold() = super.textValueBold()

    /**
     * The labels differ from the property names (dataModelName, fieldTitle, value, inputType), so
     * search logs for these labels rather than the property names.
     */
    override fun toString() =
            "UserListModel(dataModelName=$modelName, fieldTitle=$title, value=$message, inputType=$inputViewType, selectSpinnerFirstItem=$spinnerFirstItem)"

    override fun transparentBackground() = super.transparentBackground()

}
