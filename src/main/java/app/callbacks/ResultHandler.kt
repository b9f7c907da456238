package app.callbacks

import androidx.annotation.CallSuper
import app.ui2.ConfirmCallbacks

open class ResultHandler<T> : ResultObserver<T> {
    var onSuccess: ((body: T) -> Unit)? = null
    var onError: ((error: Throwable) -> Unit)? = null
    var onCancel: (() -> Unit)? = null
    var disposable: ConfirmCallbacks? = null

    var disposed = false
    var terminated = false

    @CallSuper
    override fun dispose() {
        disposable?.onConfirm()
        onCancel?.invoke()
    }

    @CallSuper
    override fun onError(exception: Throwable) {
        disposable?.onCancel()
        onError?.invoke(exception)
    }

    @CallSuper
    override fun onSuccess(value: T) {
        disposable?.onCancel()
        onSuccess?.invoke(value)
    }

    override fun isDisposed(): Boolean = disposed
    override fun isTerminated(): Boolean = terminated
}
