/*
 * Holds two configuration timestamps as Long values, each defaulting to zero.
 */
package utility.config

data class UtilityServiceConfiguration(
    val initialConfigTime: Long = 0L,
    val lastUpdateConfigTime: Long = 0L,
)
