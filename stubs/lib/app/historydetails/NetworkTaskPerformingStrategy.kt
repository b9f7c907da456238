// Stand-in for AppMetrica's NetworkTaskPerformingStrategy, as NetworkTaskRunnable uses it.
package app.historydetails

import com.yandex.metrica.networktasks.api.NetworkTask

interface NetworkTaskPerformingStrategy {
    /** Performs the task's request; true on success. */
    fun performRequest(task: NetworkTask): Boolean
}
