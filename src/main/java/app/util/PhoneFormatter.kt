package app.util

import app.prefs.LocationPrefs
import com.foodsoul.data.dto.locations.PhoneFormat

/**
 * Phone numbers of a country's phone format, whose mask the server gives with the digits in brackets:
 * "+7 ([000]) [000]-[00]-[00]" ('0' a digit, '9' an optional one).
 */
object PhoneFormatter {

    /**
     * The input mask of the format, as PhoneMaskWatcher types into: "+7 (___) ___-__-__".
     * Without a known format: the phone format of the user's country when forced, else none.
     */
    fun getPhoneMask(force: Boolean, formatId: String?): String? {
        val format = LocationPrefs.findPhoneFormat(formatId) ?: if (force) defaultFormat() else null
        val mask = format?.mask ?: return null
        // Each bracketed run becomes as many underscores: "[000]" turns into "___".
        return mask.replace(Regex("""\[([09]+)]""")) { match -> "_".repeat(match.groupValues[1].length) }
    }

    /**
     * A pattern a number of the format matches, written with its mask or as plain digits:
     * the country code and the separators may be left out, the digits may not.
     */
    fun formatPhone(formatId: String?): String? {
        // Unlike getPhoneMask, this falls back to the default format even without force.
        val mask = (LocationPrefs.findPhoneFormat(formatId) ?: defaultFormat())?.mask ?: return null
        val pattern = StringBuilder()
        val code = StringBuilder()
        var index = 0
        while (index < mask.length) {
            val char = mask[index]
            when {
                char == '[' -> {
                    // A bracket with no closing one runs to the end of the mask.
                    val end = mask.indexOf(']', index).takeIf { it > index } ?: mask.length
                    flushCode(code, pattern)
                    // '9' adds an optional digit, any other character a required one.
                    mask.substring(index + 1, end).forEach { pattern.append(if (it == '9') """\d?""" else """\d""") }
                    index = end
                }
                // Digits and '+' outside brackets gather as one code, optional as a whole. "+7
                // ([000])" gives an optional "+7", optional " " and "(", three digits, then an
                // optional ")".
                char == '+' || char.isDigit() -> code.append(char)
                else -> {
                    flushCode(code, pattern)
                    pattern.append("(?:").append(Regex.escape(char.toString())).append(")?")
                }
            }
            // After a bracket run this also steps past its closing bracket.
            index++
        }
        flushCode(code, pattern)
        return pattern.toString()
    }

    private fun flushCode(code: StringBuilder, pattern: StringBuilder) {
        if (code.isEmpty()) return
        pattern.append("(?:").append(Regex.escape(code.toString())).append(")?")
        code.clear()
    }

    private fun defaultFormat(): PhoneFormat? =
        LocationPrefs.findPhoneFormat(LocationPrefs.getPhoneFormatId()) ?: LocationPrefs.getPhoneFormats()?.firstOrNull()
}
