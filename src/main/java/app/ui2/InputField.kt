/*
 * Contract for a configurable input control. Besides confirm and cancel callbacks, it exposes
 * text, checkbox and spinner values, the input type, the enabled state, a hint and an action click
 * listener.
 */
package app.ui2

import android.view.View
import app.inputtype.InputType

interface InputField : ConfirmCallbacks{
    fun clearInput()

    fun setText(text: String, addMask: Boolean = true)

    val textValue: String

    val inputType: InputType

    fun setInputViewType(inputType: InputType)

    fun setInputEnabled(enabled: Boolean)

    fun setTitleHint(title: String)

    fun setInputText(text: String, addMask: Boolean = false)

    fun setCheckbox(checked: Boolean)

    fun getBooleanValue(): Boolean

    fun setSpinnerPosition(selector: Int, withAnimation: Boolean = true)

    fun setActionClickListener(listener: View.OnClickListener)
}
