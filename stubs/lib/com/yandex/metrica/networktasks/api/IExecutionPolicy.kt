// Stand-in for AppMetrica's IExecutionPolicy (mobmetricalib-network-tasks, not served).
package com.yandex.metrica.networktasks.api

interface IExecutionPolicy {
    fun canBeExecuted(): Boolean
}
