package utility.config

import java.util.concurrent.ConcurrentHashMap

/**
 * The values the utility service keeps in memory; reset empties it.
 */
class ConfigStore {

    /**
     * A concurrent map, so reset can run while other threads read or write values.
     */
    private val values = ConcurrentHashMap<String, Any>()

    fun reset() {
        values.clear()
    }
}
