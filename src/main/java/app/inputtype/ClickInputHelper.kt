/*
 * Treats both CLICK and CLICK_NEW as click-style input.
 */
package app.inputtype

object ClickInputHelper {

    fun isClickType(inputType: InputType) = inputType == InputType.CLICK || inputType == InputType.CLICK_NEW

}
