/*
 * Lists the kinds of input a form field can use.
 */
package app.inputtype

enum class InputType {
    CLICK,
    CLICK_NEW,
    TEXT,
    EDIT,
    SPINNER,
    CHECKBOX
}
