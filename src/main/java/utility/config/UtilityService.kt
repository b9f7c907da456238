/*
 * Keeps one shared instance holding an eagerly created ConfigStore and a ConfigService that is
 * built on first access. configure forwards a configuration to that service, and reset delegates
 * to the store.
 */
package utility.config

import androidx.annotation.VisibleForTesting

class UtilityService @VisibleForTesting constructor() {

    private val serviceLazy = lazy { ConfigService() }

    val service: ConfigService get() = serviceLazy.value

    val store: ConfigStore = ConfigStore()

    fun reset(): Unit = store.reset()

    fun configure(configuration: UtilityServiceConfiguration) {
        service.configure(configuration)
    }

    companion object {
        @Volatile
        private var instance: UtilityService = UtilityService()

        @JvmStatic
        fun getInstance(): UtilityService = instance
    }

}
