// Stand-in for AppMetrica's NetworkTask (mobmetricalib-network-tasks, not served): what the copied NetworkTaskRunnable (app.historydetails.f_2) calls.
package com.yandex.metrica.networktasks.api

interface NetworkTask {
    /** Connection execution policy. */
    fun d(): IExecutionPolicy
    /** Exponential backoff policy. */
    fun f(): ExponentialBackoffPolicy
    /** Retry policy config. */
    fun i(): RetryPolicyConfig
    /** Prepares the task; false when there is nothing to send. */
    fun n(): Boolean
    /** Called when the task may not run now. */
    fun r()
    /** Whether a failed attempt should go on to the next host. */
    fun v(): Boolean
}
