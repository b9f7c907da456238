/*
 * Contract for an observer of one result, with dispose and state queries.
 */
package app.callbacks

interface ResultObserver<T> {
    fun isDisposed(): Boolean

    fun isTerminated(): Boolean

    fun dispose()

    fun onError(exception: Throwable)

    fun onSuccess(value: T)
}
