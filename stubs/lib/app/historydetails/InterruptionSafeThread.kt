// Stand-in for AppMetrica's InterruptionSafeThread state, as NetworkTaskRunnable reads it.
package app.historydetails

interface InterruptionSafeThread {
    /** Whether the thread is still running. */
    val isRunning: Boolean
}
