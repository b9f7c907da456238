/*
 * Holds an analytics event as a string-keyed parameter map, filled through a chained Builder whose
 * setters each write one key and return the same builder; category, action and label are read back
 * from that map.
 */
package app.analytics

data class FsEvent(
    /**
     * Returns event params.
     */
    val params: Map<String, Any>,
) {
    /**
     * A missing key, or a value that is not a String, reads as an empty string; action and label
     * follow the same rule.
     */
    val category: String
        get() = params["category"] as? String? ?: ""

    val action: String
        get() = params["action"] as? String? ?: ""

    val label: String
        get() = params["label"] as? String? ?: ""

    class Builder {

        /**
         * LinkedHashMap keeps parameters in insertion order; setting a key again replaces its
         * value without moving it.
         */
        private val params: MutableMap<String, Any> = LinkedHashMap()

        /**
         * Sets category param.
         */
        fun setCategory(category: String): Builder {
            params["category"] = category
            return this
        }

        /**
         * Sets action param.
         */
        fun setAction(action: String): Builder {
            params["action"] = action
            return this
        }

        /**
         * Sets label param.
         */
        fun setLabel(label: String): Builder {
            params["label"] = label
            return this
        }

        /**
         * Puts extra param.
         */
        fun put(key: String, value: Any): Builder {
            params[key] = value
            return this
        }

        /**
         * Builds event instance.
         */
        fun build(): FsEvent {
            return FsEvent(params)
        }
    }
}
