/*
 * A value holder for a character, an optional character set and an optional flag. Setters are
 * private, so the values cannot change from outside the class. Equality and hashing use all three
 * fields.
 */
package app.mask

class Notation {
    /**
     * Starts as the zero char until it is set internally.
     */
    var character = 0.toChar()
        private set
    var characterSet: String? = null
        private set

    var isOptional = false
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Notation) return false
        return (character == other.character
                && characterSet == other.characterSet
                && isOptional == other.isOptional)
    }

    override fun hashCode(): Int {
        var result = character.toInt()
        // A null set adds 0; for example, 'a' (97) with no set and optional true gives
        // (97*31+0)*31+1 = 93218.
        result = 31 * result + if (characterSet != null) characterSet.hashCode() else 0
        result = 31 * result + if (isOptional) 1 else 0
        return result
    }

    override fun toString(): String {
        return "Notation(" +
                "character=" + character +
                ", characterSet=" + characterSet +
                ", isOptional=" + isOptional +
                ')'
    }
}
