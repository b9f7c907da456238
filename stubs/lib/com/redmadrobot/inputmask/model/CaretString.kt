// Stand-in for input-mask-android's CaretString (com.redmadrobot:input-mask-android, not served): a text with its caret.
package com.redmadrobot.inputmask.model

class CaretString(val string: String, val caretPosition: Int)
