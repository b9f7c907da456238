// Stand-in for input-mask-android's Mask (com.redmadrobot:input-mask-android, not served): "[AAAA]-[0000]"-style masks.
package com.redmadrobot.inputmask.helper

import com.redmadrobot.inputmask.model.CaretString

/**
 * Inside `[..]`: 0 digit, 9 optional digit, A letter, a optional letter, _ letter or digit,
 * - optional letter or digit. Any other character outside the brackets is copied as is.
 */
class Mask(format: String) {

    class Result(val formattedText: CaretString, val extractedValue: String, val complete: Boolean)

    private class Slot(val char: Char, val isLiteral: Boolean) {
        val optional get() = !isLiteral && char in "9a-"
        fun accepts(c: Char) = when (char.lowercaseChar()) {
            '0', '9' -> c.isDigit()
            'a' -> c.isLetter()
            else -> c.isLetterOrDigit()
        }
    }

    /**
     * Braces are not parsed in this stub: { and } become literal slots copied into the text,
     * unlike input-mask-android, where {..} marks fixed characters that also go into the extracted
     * value.
     */
    private val slots: List<Slot> = run {
        var inBlock = false
        format.mapNotNull { c ->
            when {
                c == '[' -> { inBlock = true; null }
                c == ']' -> { inBlock = false; null }
                else -> Slot(c, !inBlock)
            }
        }
    }

    fun apply(text: CaretString, autocomplete: Boolean): Result {
        val input = text.string
        val formatted = StringBuilder()
        val extracted = StringBuilder()
        var caret = if (text.caretPosition <= 0) 0 else -1
        var i = 0
        var s = 0
        fun consume() {
            i++
            if (i == text.caretPosition) caret = formatted.length
        }
        while (s < slots.size) {
            val slot = slots[s]
            if (slot.isLiteral) {
                if (i >= input.length && !autocomplete) break
                formatted.append(slot.char)
                if (i < input.length && input[i] == slot.char) consume()
                s++
            } else {
                if (i >= input.length) break
                val c = input[i]
                when {
                    slot.accepts(c) -> {
                        formatted.append(c)
                        extracted.append(c)
                        consume()
                        s++
                    }
                    slot.optional -> s++
                    else -> consume()
                }
            }
        }
        val complete = slots.drop(s).none { !it.isLiteral && !it.optional }
        if (caret < 0 || text.caretPosition >= input.length) caret = formatted.length
        return Result(CaretString(formatted.toString(), caret), extracted.toString(), complete)
    }
}
