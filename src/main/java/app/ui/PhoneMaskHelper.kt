package app.ui

import android.widget.EditText

/**
 * Helper for phone mask operations (AAAA-0000 format).
 */
object PhoneMaskHelper {

    /** Length of a masked value: 4 characters, separator, 4 digits */
    val PHONE_LENGTH = 9

    /**
     * Removes the mask from a phone.
     * @return Unmasked value, or null if the mask is not complete
     */
    fun unmaskPhone(phone: String?): String? {
        if (phone == null) return null
        val matcher = zb.f_2("[AAAA]-[0000]")
        val caret = ac.a_2(phone, phone.length)
        val result: zb.f_2.b_2 = matcher.b(caret, true)
        return if (!result.b()) null else result.c()
    }

    /**
     * Adds the separator to a phone after the first 4 characters.
     * @return Masked phone, or null if too short
     */
    fun maskPhone(phone: String?): String? {
        if (phone == null) return null
        if (phone.length < PHONE_LENGTH - 1) return null
        return StringBuilder(phone).insert(4, "-").toString()
    }

    /**
     * Sets up phone mask input on an EditText.
     * Applies the AAAA-0000 mask watcher and XXXX-0000 hint.
     */
    fun setupPhoneInput(editText: EditText) {
        editText.addTextChangedListener(yb.a_2("[AAAA]-[0000]", editText, null))
        editText.hint = "XXXX-0000"
    }
}
