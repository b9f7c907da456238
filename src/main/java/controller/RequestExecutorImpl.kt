package controller

import api.command.Command
import api.command.ForeignCommand
import app.async.AsyncManager
import app.callbacks.ResultObserver
import app.prefs.UserPreferences
import com.foodsoul.data.ws.response.BaseResponse
import com.foodsoul.data.ws.response.ForeignResponse
import com.foodsoul.domain.App
import com.foodsoul.presentation.feature.main.activity.MainActivity

// Runs the app's commands through AsyncManager. Callers pass null for sessionId,
// kioskApi and urls: the session comes from UserPreferences.
class RequestExecutorImpl(
    private val app: App,
    sessionId: String?,
    private val asyncManager: AsyncManager,
    kioskApi: Any?,
    urls: Any?
) : FoodSoulController {

    override fun <T : BaseResponse<*>> execute(
        command: Command<T>,
        resultHandler: ResultObserver<in T>?,
        showProgress: Boolean
    ) {
        asyncManager.execute(command, resultHandler, showProgress)
    }

    /**
     * get and executeRequest differ only in name: both call execute with showProgress true.
     */
    override fun <T : BaseResponse<*>> get(command: Command<T>, resultHandler: ResultObserver<in T>?) {
        execute(command, resultHandler)
    }

    override fun <T : BaseResponse<*>> executeRequest(command: Command<T>, resultHandler: ResultObserver<in T>?) {
        execute(command, resultHandler)
    }

    /**
     * executeQuery and send are the same call; both go through executeForeign.
     */
    override fun <T : ForeignResponse<*>> executeQuery(command: ForeignCommand<T>, resultHandler: ResultObserver<in T>?) {
        asyncManager.executeForeign(command, resultHandler)
    }

    override fun <T : ForeignResponse<*>> send(command: ForeignCommand<T>, resultHandler: ResultObserver<in T>?) {
        asyncManager.executeForeign(command, resultHandler)
    }

    // Drops the running requests: their answers no longer reach the handlers.
    override fun cancelRequests() {
        asyncManager.clearDisposables()
    }

    /**
     * This does the same as cancelRequests, and the cache is kept.
     */
    override fun release() {
        asyncManager.clearDisposables()
    }

    // Stored locations are outdated: nothing cached may be shown again.
    override fun reset() {
        // Unlike resetSession, running requests are dropped here as well.
        asyncManager.clearDisposables()
        asyncManager.clearCache()
    }

    // The user must sign in again: the session id is forgotten with the answers cached under it.
    override fun resetSession() {
        UserPreferences.saveSessionId(null)
        asyncManager.clearCache()
    }

    override fun launchMain() {
        MainActivity.start(app)
    }

    // After a sign-in the client's data, offers and favourites are loaded afresh.
    override fun refresh(clearCache: Boolean, cancelRequests: Boolean) {
        // Either step can run alone; with both flags false nothing happens.
        if (cancelRequests) asyncManager.clearDisposables()
        if (clearCache) asyncManager.clearCache()
    }

    override fun showProgress(visible: Boolean) {
        // When MainActivity.get() gives null, the call does nothing.
        MainActivity.get()?.setProgressVisible(visible)
    }

    // The client's data were deleted on the server: their cached copies go too.
    override fun markDataDeleted(deleted: Boolean) {
        // With false the cache is left as it is.
        if (deleted) asyncManager.clearCache()
    }

    // The chain or delivery data proved outdated: the restart loads them from the server.
    override fun setUpdateError() {
        asyncManager.clearCache()
    }

    // Leaves the current flow (an item vanished or ran out): its pending answers are dropped.
    override fun doExit() {
        asyncManager.clearDisposables()
    }
}
