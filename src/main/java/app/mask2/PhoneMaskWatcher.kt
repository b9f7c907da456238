/*
 * Formats phone input in place. Each edit reported through onTextChanged goes through three steps
 * in order: deleted slots are cleared (handleDeletion), the remaining digits slide left into gaps
 * (fillFrom), and newly typed digits are written into '_' slots (insertDigits). Each step writes
 * its result through applyText. The field formatted mirrors the text last written to the editor
 * and is the state every step reads and rewrites, while updating stops the watcher from reacting
 * to its own setText calls. MaskFormatter offers a stateless one-shot formatter plus the separator
 * list.
 */
package app.mask2

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import app.dialog.addFocusListener
import java.lang.ref.WeakReference

/**
 * Маска ввода телефона: цифры вводятся в слоты "_" маски,
 * разделители '(', ')', '-' и пробел пропускаются.
 *
 * @param mask формат маски
 * @param editText поле, к которому применяется маска
 */
class PhoneMaskWatcher(private val mask: String, editText: EditText) : TextWatcher {

    /**
     * True only while applyText writes to the editor, so the nested onTextChanged call that
     * setText triggers returns at once instead of formatting again.
     */
    private var updating = false
    private val openChar = '('
    private val editText = WeakReference(editText)
    /**
     * Last text written by this watcher; it starts as the mask and becomes "" when focus is lost
     * on an untouched mask, in which case insertDigits falls back to the mask.
     */
    private var formatted = mask

    /**
     * Everything before the first '(' is a fixed prefix that edits and cursor moves never enter;
     * for mask "+7 (___) ___-__-__" it is "+7 ", and with no '(' it is empty.
     */
    private val prefix: String = run {
        val openIndex = mask.indexOfFirst { it == openChar }
        mask.substring(0, if (openIndex < 0) 0 else openIndex)
    }
    private val placeholderCount: Int = mask.count { it == '_' }

    init {
        // Focus changes are routed to updateOnFocus, which shows or clears the mask.
        editText.addFocusListener({ _, hasFocus -> updateOnFocus(hasFocus) }, true)
        editText.maxEms = mask.length
        editText.setSingleLine(true)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable?) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (updating) return
        // Edits inside the prefix are handled as if they began right after it.
        val safeStart = if (start < prefix.length) prefix.length else start
        // before is the number of replaced characters; with 0 the deletion loop does not run.
        if (before >= 0) handleDeletion(safeStart, before)

        fillFrom(safeStart, restorePlaceholder = true)
        // Only digits from the inserted range are kept, so typed separators or letters are
        // discarded.
        val changedText = s.substring(start until start + count)
        insertDigits(changedText.filter { it.isDigit() }.toCharArray(), safeStart)
    }

    /**
     * Restores the empty mask and puts the cursor on the first slot after the prefix.
     */
    fun reset() {
        applyText(mask)
        moveCursorToNextSlot()
    }

    /**
     * The trimmed prefix, e.g. "+7" from "+7 912 345-67-89", is stripped first so its digits are
     * not inserted into the number; the rest is reduced to digits and inserted from the first
     * slot, and input with no digits leaves the field unchanged.
     */
    fun setValue(value: String?) {
        if (value == null) return
        var text = value
        if (text.startsWith(prefix.trim())) {
            text = text.replaceFirst(prefix.trim(), "")
        }

        text = text.filter { it.isDigit() }
        if (text.isEmpty()) return

        insertDigits(text.toCharArray(), prefix.length)
    }

    /**
     * With text "+7 (912) 345-67-89" this returns "+79123456789": separators and empty slots are
     * removed, but prefix characters that are not separators stay; an untouched mask gives "".
     */
    fun getUnmaskedText(): String {
        return if (formatted == mask) "" else formatted.filterNot { it.isSeparator() || it == '_' }
    }

    private fun updateOnFocus(focus: Boolean) {
        when {
            // При фокусе на пустом поле показываем маску
            focus && (getEditorText().isEmpty() || getEditorText() == mask) -> {
                applyText(mask)
                moveCursorToNextSlot()
            }
            // Если убрали фокус и ничего не ввели - возвращаем пустое значение
            !focus && getEditorText() == mask ->
                applyText("")

            // Иначе курсор переходит на первый свободный слот (подчеркивание)
            else -> moveCursorToNextSlot()
        }
    }

    private fun insertDigits(digits: CharArray?, insertAt: Int) {
        if (digits == null) return
        val digitList = digits.filter { it.isDigit() }
        if (digitList.isEmpty()) return

        // When more digits arrive than the mask has slots, only the last ones are kept, e.g. 12
        // pasted digits into 10 slots keep the final 10.
        val limitedDigits =
            if (digitList.size > placeholderCount) digitList.takeLast(placeholderCount)
            else digitList

        val values = formatted.ifEmpty { mask }.toCharArray()

        // Если перед позицией вставки есть свободный слот, вставляем начиная с него
        var effectiveInsertAt = insertAt
        for (i in prefix.length until effectiveInsertAt) {
            if (values[i] == '_') {
                effectiveInsertAt = i
                break
            }
        }

        // Сдвигаем позицию вставки влево, чтобы все цифры поместились в слоты до конца маски
        var position = mask.length - 1
        var remaining = limitedDigits.size

        while (remaining > 0 && position > prefix.length) {
            if (mask[position] == '_') remaining--
            if (remaining != 0) position--
        }

        if (position < effectiveInsertAt)
            effectiveInsertAt = position

        // Проверяем, нет ли уже введенных цифр на месте вставки: тогда их нужно сдвинуть вправо
        var canInsertWithoutShift = true
        var counter = 0
        for (index in effectiveInsertAt until values.size) {
            if (counter >= limitedDigits.size)
                break

            val c = values[index]
            if (c.isDigit()) {
                canInsertWithoutShift = false
                break
            }
            if (!c.isSeparator())
                counter++
        }

        // Вставка
        var availableMoveSlots = 0
        var digitIndex = 0
        when {
            canInsertWithoutShift -> {
                for (i in effectiveInsertAt until values.size) {
                    if (digitIndex >= limitedDigits.size) break
                    val c = values[i]
                    if (c != '_') {
                        if (c.isSeparator()) availableMoveSlots++
                        continue
                    }
                    values[i] = limitedDigits[digitIndex++]
                }
            }

            else -> {
                // цифры, стоящие начиная с позиции вставки, сдвигаются вправо
                val shiftedDigits = ArrayList<Char>()
                for (i in values.lastIndex downTo effectiveInsertAt) {
                    val c = values[i]
                    if (c.isDigit()) shiftedDigits.add(0, c)
                }

                // вставляем новые цифры в слоты маски
                var i = effectiveInsertAt
                while (digitIndex < limitedDigits.size && i < values.size) {
                    val maskChar = mask[i]
                    if (maskChar == '_') {
                        values[i] = limitedDigits[digitIndex++]
                    } else if (maskChar.isSeparator()) {
                        availableMoveSlots++
                    }
                    i++
                }

                // после них возвращаем сдвинутые цифры
                var shiftIndex = 0
                while (i < values.size && shiftIndex < shiftedDigits.size) {
                    val c = values[i]
                    if (c == '_' || c.isDigit()) {
                        values[i] = shiftedDigits[shiftIndex++]
                    }
                    i++
                }
            }
        }

        applyText(values.joinToString(""))
        // The cursor goes to the first slot or digit at or after the end of the inserted run.
        moveCursorToNextSlot(isToRight = true, startIndex = effectiveInsertAt + digitIndex + availableMoveSlots)
    }

    // Сдвигаем цифры влево на свободные слоты, пока перед цифрой есть "_"
    private fun fillFrom(startIndex: Int, restorePlaceholder: Boolean) {
        // Each pass moves the first digit after the first empty slot into that slot, repeating
        // until no gap precedes a digit, e.g. "(1_3)" becomes "(13_)".
        while (true) {
            var firstMissing = -1
            for (i in prefix.length..formatted.lastIndex) {
                if (formatted.getOrNull(i) == '_') {
                    firstMissing = i
                    break
                }
            }
            if (firstMissing < 0) break

            var srcIndex = -1
            var digit = ' '
            for (j in firstMissing..formatted.lastIndex) {
                val next = formatted.getOrNull(j)
                if (next != null && next.isDigit()) {
                    srcIndex = j
                    digit = next
                    break
                }
            }
            if (srcIndex < 0) break

            val values = formatted.toCharArray()
            values[firstMissing] = digit
            values[srcIndex] = '_'
            formatted = values.joinToString("")
        }

        // Re-applying formatted replaces whatever the editor currently holds with the compacted
        // text.
        applyText(formatted)
        if (restorePlaceholder)
            adjustSelection(startIndex, true)
        else
            editText.get()?.setSelection(startIndex + 1)
    }

    /**
     * Walks the removed range right to left over formatted and puts '_' in place of the character
     * at each index; a removed separator clears the nearest slot to its left instead.
     */
    private fun handleDeletion(startIndex: Int, len: Int) {
        var i = startIndex + len - 1
        var position = i

        while (i >= startIndex) {
            val ch = mask.getOrNull(i)
            if (ch != null) {
                position = i
                if (!ch.isDigit()) {
                    // ищем ближайший слот слева; если раньше встретилась открывающая скобка - ничего не удаляем
                    var k = i
                    while (k >= 0) {
                        val kc = mask[k]
                        // Reaching '(' before any slot means the deleted character opened the
                        // number, so the old text is restored with the cursor after index i and
                        // nothing is cleared, e.g. backspace on '(' just puts it back.
                        if (kc == openChar) {
                            applyText(formatted, i + 1)
                            return
                        }
                        if (kc.isDigit() || kc == '_') {
                            position = k
                            break
                        }
                        k--
                    }
                }

                val values = formatted.toCharArray()
                values[position] = '_'
                val newString = String(values)
                applyText(newString)
            }
            i--
        }

        adjustSelection(position)
    }

    /**
     * null is written as an empty string; a non-negative position sets the cursor after the text
     * is written.
     */
    private fun applyText(text: String?, position: Int = -1) {
        val value = text ?: ""
        updating = true
        formatted = value
        editText.get()?.setText(value)
        if (position >= 0) editText.get()?.setSelection(position)
        updating = false
    }

    /**
     * Moves the cursor left from index to the nearest '_' (also a digit when isToRight), never
     * before the prefix; an index of 0 or less, or one at or past the text end, leaves the cursor
     * alone.
     */
    private fun adjustSelection(index: Int, isToRight: Boolean = false) {
        val editText = editText.get() ?: return
        if (index >= getEditorText().length) return
        if (index <= 0) return
        var indexCursorPosition = -1
        for (i in index downTo 0) {
            val item = getEditorText()[i]
            if (item == '_' || (isToRight && item.isDigit())) {
                indexCursorPosition = i
                break
            }
        }
        if (indexCursorPosition < 0) return
        editText.setSelection(if (indexCursorPosition < prefix.length) prefix.length else indexCursorPosition)
    }

    /**
     * Puts the cursor on the first '_' (also a digit when isToRight) at or after startIndex
     * outside the prefix; a start past the mask end places it at the end, and finding nothing
     * leaves the cursor where it is.
     */
    private fun moveCursorToNextSlot(
        isToRight: Boolean = false,
        startIndex: Int = 0
    ) {
        val editText = editText.get() ?: return
        var absoluteNextSlot = -1
        for (i in startIndex until getEditorText().length) {
            val item = getEditorText()[i]
            if (i >= prefix.length && (item == '_' || (isToRight && item.isDigit()))) {
                absoluteNextSlot = i
                break
            }
        }
        if (absoluteNextSlot >= mask.length || startIndex >= mask.length)
            absoluteNextSlot = mask.length

        if (absoluteNextSlot < 0) return
        editText.setSelection(absoluteNextSlot)
    }

    private fun getEditorText(): String {
        return editText.get()?.text?.toString() ?: ""
    }

    private fun Char.isSeparator() = SEPARATORS.contains(this)

    companion object MaskFormatter {
        private val SEPARATORS = listOf('(', ')', '-', ' ')
        private val DIGITS = listOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')

        // Fills the mask's '_' slots right to left with the last digits, so extra leading digits
        // are dropped, e.g. "89123456789" into a 10-slot mask uses "9123456789"; a null or empty
        // mask, no digits, or fewer digits than slots returns phone unchanged.
        fun applyMask(phone: String, mask: String?): String {
            if (mask.isNullOrEmpty())
                return phone

            val digits = phone.filter { ch ->
                ch.isDigit()
            }

            if (digits.isEmpty()) return phone

            val slotCount = mask.filter { it == '_' }.count()
            if (digits.length < slotCount) return phone

            val chars = mask.toCharArray()
            var pointer = digits.lastIndex

            for (i in mask.lastIndex downTo 0) {
                if (pointer < 0) break
                if (mask[i] == '_') {
                    chars[i] = digits[pointer--]
                }
            }

            return chars.joinToString("")
        }

        // Only the characters '0' to '9' count as digits in this check.
        private fun Char.isDigit() = DIGITS.contains(this)

        fun getSeparators() = SEPARATORS
    }
}
