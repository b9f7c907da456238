// Stand-in for AppMetrica's NetworkTaskPerformingStrategy (letter-named, as the copied NetworkTaskRunnable f_2 uses it).
package app.historydetails

import com.yandex.metrica.networktasks.api.NetworkTask

interface d_2 {
    /** Performs the task's request; true on success. */
    fun b(task: NetworkTask): Boolean
}
