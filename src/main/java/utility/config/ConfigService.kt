package utility.config

/**
 * Keeps the configuration times the utility service was last given.
 */
class ConfigService {

    /**
     * Volatile, so a configuration set on one thread is seen by the others without a lock.
     */
    @Volatile
    private var configuration: UtilityServiceConfiguration = UtilityServiceConfiguration()

    fun configure(configuration: UtilityServiceConfiguration) {
        this.configuration = configuration
    }
}
