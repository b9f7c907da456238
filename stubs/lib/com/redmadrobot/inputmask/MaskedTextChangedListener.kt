// Stand-in for input-mask-android's MaskedTextChangedListener (com.redmadrobot:input-mask-android, not served).
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.redmadrobot.inputmask.helper.Mask
import com.redmadrobot.inputmask.model.CaretString

/** Reformats the field's text to [format] on every edit, keeping the caret after the edited character. */
class MaskedTextChangedListener(
    format: String,
    private val field: EditText,
    private val valueListener: ValueListener?
) : TextWatcher {

    fun interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String)
    }

    private val mask = Mask(format)
    private var caretPosition = 0
    private var deleting = false
    private var editing = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (editing) return
        caretPosition = start + count
        deleting = before > 0 && count == 0
    }

    override fun afterTextChanged(s: Editable?) {
        if (editing || s == null) return
        // No autocompletion while deleting, or the removed separator would come straight back
        val result = mask.apply(CaretString(s.toString(), caretPosition), !deleting)
        val text = result.formattedText.string
        editing = true
        if (s.toString() != text) s.replace(0, s.length, text)
        field.setSelection(result.formattedText.caretPosition.coerceIn(0, field.length()))
        editing = false
        valueListener?.onTextChanged(result.complete, result.extractedValue)
    }
}
