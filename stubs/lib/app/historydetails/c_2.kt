// Stand-in for AppMetrica's InterruptionSafeThread state (letter-named, as the copied NetworkTaskRunnable f_2 uses it).
package app.historydetails

interface c_2 {
    /** Whether the thread is still running. */
    fun a(): Boolean
}
