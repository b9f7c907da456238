/*
 * Adapts ResultObserver to optional lambdas. On each terminal event it first notifies
 * progressView, if one is set, and then calls the matching callback property. A subclass that
 * overrides these events must call super, as CallSuper requires, or both steps are skipped.
 */
package app.callbacks

import androidx.annotation.CallSuper
import app.ui2.ConfirmCallbacks

open class ResultHandler<T> : ResultObserver<T> {
    /**
     * The setters get JVM names so they do not clash with the explicit setOnSuccess-style
     * functions below.
     */
    @set:JvmName("assignOnSuccess") var onSuccess: ((body: T) -> Unit)? = null
    @set:JvmName("assignOnError") var onError: ((error: Throwable) -> Unit)? = null
    @set:JvmName("assignOnCancel") var onCancel: (() -> Unit)? = null

    // Callers written Java-style set the callbacks through these
    fun setOnSuccess(block: ((body: T) -> Unit)?) { onSuccess = block }
    fun setOnError(block: ((error: Throwable) -> Unit)?) { onError = block }
    fun setOnCancel(block: (() -> Unit)?) { onCancel = block }
    var progressView: ConfirmCallbacks? = null
    // The view that shows the request's progress (from dispose() until the answer)
    fun setReporter(view: ConfirmCallbacks?) { progressView = view }

    var disposed = false
    var terminated = false

    @CallSuper
    override fun dispose() {
        progressView?.onConfirm()
        onCancel?.invoke()
    }

    @CallSuper
    override fun onError(exception: Throwable) {
        progressView?.onCancel()
        onError?.invoke(exception)
    }

    @CallSuper
    override fun onSuccess(value: T) {
        progressView?.onCancel()
        onSuccess?.invoke(value)
    }

    override fun isDisposed(): Boolean = disposed
    override fun isTerminated(): Boolean = terminated
}
