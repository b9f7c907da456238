package app.util

import java.util.Locale

/** A contact or address field shared by several form fields (sender and recipient names, phones ...). */
enum class AddressField {
    /**
     * The constant names make the resource keys, so renaming a constant changes its key.
     */
    LINE_1,
    LINE_2,
    NAME,
    NUMBER,
    EMAIL;

    /** The key of the field's texts: its lower-cased name. */
    fun getResourceKey(): String = name.lowercase(Locale.US)
}
