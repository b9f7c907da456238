// Stand-in for AppMetrica's NetworkTask (mobmetricalib-network-tasks, not served): what NetworkTaskRunnable (app.historydetails) calls.
package com.yandex.metrica.networktasks.api

interface NetworkTask {
    val connectionExecutionPolicy: IExecutionPolicy
    val exponentialBackoffPolicy: ExponentialBackoffPolicy
    val retryPolicyConfig: RetryPolicyConfig
    /** Prepares the task; false when there is nothing to send. */
    fun onCreateNetworkTask(): Boolean
    /** Called when the task may not run now. */
    fun onShouldNotExecute()
    /** Whether a failed attempt should go on to the next host. */
    fun shouldTryNextHost(): Boolean
}
