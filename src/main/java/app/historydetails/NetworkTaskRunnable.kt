/*
 * Runs one network task: when the root thread runs and both policies allow it, requests are tried
 * host after host until one succeeds, no host is left, the thread stops or the backoff policy
 * forbids more; otherwise the task hears it should not run.
 */
package app.historydetails

import com.yandex.metrica.networktasks.api.NetworkTask

class NetworkTaskRunnable(
    private val networkTask: NetworkTask,
    private val rootThreadStateSource: InterruptionSafeThread,
    private val taskPerformingStrategy: NetworkTaskPerformingStrategy
) : Runnable {
    override fun run() {
        val firstAttemptPolicy = networkTask.exponentialBackoffPolicy

        val executionPolicy = networkTask.connectionExecutionPolicy

        if (rootThreadStateSource.isRunning && executionPolicy.canBeExecuted() &&
            firstAttemptPolicy.canBeExecuted(networkTask.retryPolicyConfig)
        ) {

            // Stays null if no request was made, so no final result is reported.
            var success: Boolean? = null

            val nextHostPolicyUsed = networkTask.onCreateNetworkTask()
            var isCanTryNext: Boolean = nextHostPolicyUsed

            while (rootThreadStateSource.isRunning && isCanTryNext && firstAttemptPolicy.canBeExecuted(
                    networkTask.retryPolicyConfig
                )
            ) {
                success = taskPerformingStrategy.performRequest(networkTask)
                // A failure moves on only when the task has another host.
                isCanTryNext = !success && networkTask.shouldTryNextHost()

                firstAttemptPolicy.onHostAttemptFinished(success)
            }

            success?.let {
                firstAttemptPolicy.onAllHostsAttemptsFinished(it)
            }
        } else {
            networkTask.onShouldNotExecute()
        }
    }
}
