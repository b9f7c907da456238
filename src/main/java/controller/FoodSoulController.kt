/*
 * Declares the app controller on top of RequestExecutor: it runs commands and foreign queries with
 * result observers, cancels or releases requests, resets session or cache, launches the main
 * screen, toggles progress and exits.
 */
package controller

import api.command.Command
import api.command.ForeignCommand
import app.callbacks.ResultObserver
import com.foodsoul.data.ws.response.BaseResponse
import com.foodsoul.data.ws.response.ForeignResponse

interface FoodSoulController : RequestExecutor {

    /**
     * Marked operator, so it can also be called as controller[command, handler].
     */
    operator fun <T : BaseResponse<*>> get(command: Command<T>, resultHandler: ResultObserver<in T>?)

    fun <T : BaseResponse<*>> executeRequest(command: Command<T>, resultHandler: ResultObserver<in T>?)

    fun <T : ForeignResponse<*>> executeQuery(command: ForeignCommand<T>, resultHandler: ResultObserver<in T>?)

    fun <T : ForeignResponse<*>> send(command: ForeignCommand<T>, resultHandler: ResultObserver<in T>?)

    fun cancelRequests()

    fun release()

    fun reset()

    fun resetSession()

    fun launchMain()

    fun refresh(clearCache: Boolean, cancelRequests: Boolean)

    fun showProgress(visible: Boolean)

    fun markDataDeleted(deleted: Boolean)

    fun setUpdateError()

    fun doExit()
}
