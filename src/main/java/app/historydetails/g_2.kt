package app.historydetails

class g_2(private val timeProvider: h_2 = h_2()) {

    fun a(
        lastTickTime: Long,
        timeThreshold: Long,
        tag: String
    ): Boolean {
        val currentTimeSeconds = System.currentTimeMillis() / 1000
        return currentTimeSeconds < lastTickTime || currentTimeSeconds - lastTickTime >= timeThreshold
    }
}
