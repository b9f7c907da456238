/*
 * Describes one form field for the form views: its model name, input type and title, plus optional
 * look-and-behaviour hooks. Their defaults (null, 0, false or true) let an implementer override
 * only what it needs. TitleListHolder.bind reads many of these when it fills a row.
 */
package app.model

import androidx.annotation.ColorInt
import app.inputtype.InputType
import com.foodsoul.data.dto.TextDataType
import com.foodsoul.data.dto.textdata.TextDataModelName

/**
 * A form field's model.
 */
interface FormFieldModel {
    val modelName: TextDataModelName
    val inputViewType: InputType
    val orderModelName: String?
        get() = null
    val title: String
    val message: String?
        get() = null
    /**
     * 0 means no icon of its own, and TitleListHolder then asks the validator for one by
     * modelName.
     */
    val icon: Int
        get() = 0
    val maxCount: Int
        get() = 0
    
    fun isCheckboxSelect(): Boolean = false
    fun isVisible(): Boolean = true

    fun forcePhoneMask(): Boolean = false
    val phoneFormatId: String?
        get() = null

    fun switchClick(): Boolean = true
    fun textDataType(): TextDataType? = null
    fun textValueBold(): Boolean? = null
    /**
     * TitleListHolder treats 0 as keeping the view's current colour.
     */
    @ColorInt fun textColor(): Int = 0
    fun requiredModel(): Boolean = false
    fun selectSpinnerFirstItem(): Boolean = true
    fun setPhoneFormatId(formatId: String?): Boolean = false
    fun transparentBackground(): Boolean = false
}
