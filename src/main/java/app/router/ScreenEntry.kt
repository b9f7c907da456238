package app.router

/**
 * One entry of the router's screen stack: the screen key and how its fragment was put in the container.
 * [toString] is the fragment back-stack name, and [fromTag] reads it back.
 */
data class ScreenEntry(val key: String, val type: Type) {

    enum class Type {
        // over the current screen, which stays below it
        ADD,
        // instead of the current screen
        REPLACE
    }

    override fun toString(): String = type.name + SEPARATOR + key

    companion object {
        private const val SEPARATOR = ':'

        fun fromTag(tag: String): ScreenEntry {
            val index = tag.indexOf(SEPARATOR)
            // Splits at the first ':'. Type names have none, so a key may contain one: "ADD:a:b"
            // gives key "a:b".
            return ScreenEntry(tag.substring(index + 1), Type.valueOf(tag.substring(0, index)))
        }
    }
}
