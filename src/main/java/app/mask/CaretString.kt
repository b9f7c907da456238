/*
 * A string paired with a caret index and a gravity. Value equality and hashing cover all three
 * fields, and reversed mirrors both the text and the caret.
 */
package app.mask

class CaretString(
        val string: String?,
        val caretPosition: Int,
        val caretGravity: CaretGravity = CaretGravity.FORWARD
) {
    fun reversed(): CaretString {
        // Mirrors the caret with the text: "abc" with the caret at 1 becomes "cba" with the caret
        // at 2, and the gravity is kept. The cast requires a non-null string.
        return CaretString((string as CharSequence).reversed().toString(), string.length - caretPosition, caretGravity)
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is CaretString
                && string == other.string
                && caretPosition == other.caretPosition
                && caretGravity == other.caretGravity
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a null string returns 0, so a null string still hashes.
        var result = string.hashCode()
        result = 31 * result + caretPosition
        result = 31 * result + caretGravity.hashCode()
        return result
    }

    override fun toString(): String {
        return "CaretString(string=$string, caretPosition=$caretPosition, caretGravity=$caretGravity)"
    }

    enum class CaretGravity {
        FORWARD, BACKWARD
    }
}
