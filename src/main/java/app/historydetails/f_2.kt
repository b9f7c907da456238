package app.historydetails

import com.yandex.metrica.networktasks.api.NetworkTask

class f_2(
    private val networkTask: NetworkTask,
    private val rootThreadStateSource: c_2,
    private val taskPerformingStrategy: d_2
) : Runnable {
    override fun run() {
        val firstAttemptPolicy = networkTask.f()

        val executionPolicy = networkTask.d()

        if (rootThreadStateSource.a() && executionPolicy.canBeExecuted() &&
            firstAttemptPolicy.canBeExecuted(networkTask.i())
        ) {

            var success: Boolean? = null

            val nextHostPolicyUsed = networkTask.n()
            var isCanTryNext: Boolean = nextHostPolicyUsed

            while (rootThreadStateSource.a() && isCanTryNext && firstAttemptPolicy.canBeExecuted(
                    networkTask.i()
                )
            ) {
                success = taskPerformingStrategy.b(networkTask)
                isCanTryNext = !success && networkTask.v()

                firstAttemptPolicy.onHostAttemptFinished(success)
            }

            success?.let {
                firstAttemptPolicy.onAllHostsAttemptsFinished(it)
            }
        } else {
            networkTask.r()
        }
    }
}
