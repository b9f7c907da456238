package app.ui

import android.widget.EditText
import app.mask2.PhoneMaskWatcher
import java.util.regex.Pattern

/**
 * Stateless helpers that strip and apply the phone mask of PhoneMaskWatcher.
 */
object PhoneInputHelper {

    /**
     * Removes the mask characters from a phone string.
     * Returns the result only if it matches the given pattern, otherwise null.
     */
    fun filterByPattern(phone: String?, pattern: String?): String? {
        if (phone == null) return null
        // Separators are removed before matching, so the pattern must describe the bare digits,
        // not the masked form.
        val result = phone.filterNot { PhoneMaskWatcher.getSeparators().contains(it) }
        // A null pattern gives null even for a non-null phone, so a result is returned only after
        // a match.
        if (pattern == null) return null
        if (!Pattern.compile(pattern).matcher(result).matches()) return null
        return result
    }

    /**
     * Formats a phone string using the given pattern.
     * Returns null if the phone is null or empty.
     */
    fun validate(phone: String?, pattern: String?): String? =
        phone?.takeIf { it.isNotEmpty() }?.let { PhoneMaskWatcher.applyMask(it, pattern) }

    /**
     * Attaches a PhoneMaskWatcher to the given EditText.
     * Returns the watcher instance, or null if the mask is null.
     */
    fun attachTextWatcher(mask: String?, editText: EditText): PhoneMaskWatcher? {
        if (mask == null) return null
        val watcher = PhoneMaskWatcher(mask, editText)
        // Each call adds one more listener. Earlier watchers on the same EditText stay attached.
        editText.addTextChangedListener(watcher)
        return watcher
    }
}
