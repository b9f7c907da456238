package app.ui

import android.widget.EditText
import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.redmadrobot.inputmask.helper.Mask
import com.redmadrobot.inputmask.model.CaretString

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
        // [AAAA] takes four letter slots and [0000] four digit slots. The "-" sits outside the
        // brackets, so it is not part of the extracted value: "ABCD-1234" gives "ABCD1234".
        val matcher = Mask("[AAAA]-[0000]")
        val caret = CaretString(phone, phone.length)
        val result: Mask.Result = matcher.apply(caret, true)
        // An incomplete input such as "AB" gives null rather than a partial value.
        return if (!result.complete) null else result.extractedValue
    }

    /**
     * Adds the separator to a phone after the first 4 characters.
     * @return Masked phone, or null if too short
     */
    fun maskPhone(phone: String?): String? {
        if (phone == null) return null
        // PHONE_LENGTH - 1 = 8 is the unmasked length. This check also keeps insert(4) in range.
        // Longer input keeps its extra characters after the separator.
        if (phone.length < PHONE_LENGTH - 1) return null
        // "ABCD1234" becomes "ABCD-1234".
        return StringBuilder(phone).insert(4, "-").toString()
    }

    /**
     * Sets up phone mask input on an EditText.
     * Applies the AAAA-0000 mask watcher and XXXX-0000 hint.
     */
    fun setupPhoneInput(editText: EditText) {
        editText.addTextChangedListener(MaskedTextChangedListener("[AAAA]-[0000]", editText, null))
        editText.hint = "XXXX-0000"
    }
}
