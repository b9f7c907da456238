/*
 * Says whether timeThreshold seconds have passed since lastTickTime, with both values in seconds.
 */
package app.historydetails

class TimePassedChecker(private val timeProvider: SystemTimeProvider = SystemTimeProvider()) {

    fun didTimePassSeconds(
        lastTickTime: Long,
        timeThreshold: Long,
        tag: String
    ): Boolean {
        val currentTimeSeconds = System.currentTimeMillis() / 1000
        // With lastTickTime 100 and threshold 30, a current time of 129 gives false, 130 gives
        // true, and 90, a clock behind the tick, gives true.
        return currentTimeSeconds < lastTickTime || currentTimeSeconds - lastTickTime >= timeThreshold
    }
}
