package controller

import api.command.Command
import app.callbacks.ResultObserver
import com.foodsoul.data.ws.response.BaseResponse

interface RequestExecutor {

    // showProgress: callers pass it as "use the cached answer" too; it goes to AsyncManager's loadOldValue.
    fun <T : BaseResponse<*>> execute(
        command: Command<T>,
        resultHandler: ResultObserver<in T>?,
        showProgress: Boolean = true
    )

    companion object {
        // Java callers cannot use the default argument, so this runs the command with showProgress
        // left at true.
        fun <T : BaseResponse<*>> execute(
            executor: RequestExecutor,
            command: Command<T>,
            resultHandler: ResultObserver<in T>?
        ) {
            executor.execute(command, resultHandler)
        }
    }
}
