// Stand-in for AppMetrica's SafeRunnable (as billing/BillingConnector uses it): a Runnable that never throws.
package tasks

abstract class BackgroundTask : Runnable {

    abstract fun runSafely()

    override fun run() {
        try {
            runSafely()
        } catch (ignored: Throwable) {
        }
    }
}
