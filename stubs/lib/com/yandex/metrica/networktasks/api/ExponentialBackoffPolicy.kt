// Stand-in for AppMetrica's ExponentialBackoffPolicy (mobmetricalib-network-tasks, not served).
package com.yandex.metrica.networktasks.api

interface ExponentialBackoffPolicy {
    fun canBeExecuted(config: RetryPolicyConfig): Boolean
    fun onHostAttemptFinished(success: Boolean)
    fun onAllHostsAttemptsFinished(success: Boolean)
}
