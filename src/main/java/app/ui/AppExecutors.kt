package app.ui

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Where work runs: off the main thread (disk, Play services) and back on it (UI, requests). */
class AppExecutors {

    /**
     * One thread: background tasks run one at a time, in the order they were submitted.
     */
    private val background: Executor = Executors.newSingleThreadExecutor()

    private val main: Executor = object : Executor {
        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            // Posts even from the main thread, so the command always runs later, never inline.
            handler.post(command)
        }
    }

    fun backgroundExecutor(): Executor = background

    fun mainExecutor(): Executor = main
}
