/*
 * Runs network commands on the IO scheduler and delivers their results to a ResultObserver on the
 * Android main thread. For a command with a cache key, runSyncCommand first loads the stored
 * response and passes its timestamp to the command before executing. A fresh, successful response
 * is saved under that key, and a cache-flagged response makes the stored one be delivered instead.
 * A WrongAccessKeyException is handed to AuthService, which reauthorizes and, on success, reruns
 * execute. Subscriptions from execute and executeForeign join one CompositeDisposable that is also
 * given to AuthService, and clearDisposables cancels them.
 */
package app.async

import android.annotation.SuppressLint
import api.command.Command
import api.command.ForeignCommand
import app.cache.CacheManager
import app.callbacks.ResultObserver
import app.location3.AuthService
import app.location3.AuthorizeData
import com.foodsoul.data.ws.response.BaseResponse
import com.foodsoul.data.ws.response.ForeignResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.domain.exception.WrongAccessKeyException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.random.Random

class AsyncManager(
        private val cacheManager: CacheManager,
        private val retryController: AuthService?
) {

    private val disposables = CompositeDisposable()

    init {
        retryController?.setCompositeDisposable(disposables)
    }

    /**
     * Stores only results that are neither from the cache nor errors, and only when the command
     * has a cache key.
     */
    private fun <T : BaseResponse<*>> saveResponse(result: T, command: Command<T>) {
        val doSave = !result.isCache && !result.isError
        if (doSave) {
            val cacheKey = command.cacheKey

            if (cacheKey != null) {
                cacheManager.save(result, cacheKey)
            }
        }
    }

    private fun <T : BaseResponse<*>> runSyncCommand(
            command: Command<T>,
            callback: ResultObserver<in T>?,
            loadOldValue: Boolean,
            emitter: ObservableEmitter<in T>
    ) {
        // Starts from 0, so a command with no loadable cached value runs with timestamp 0.
        command.updateTimestamp(0)

        val cacheKey = command.cacheKey

        // When the observer is already terminated, the stored entry is removed before the lookup
        // below.
        val terminated = callback?.isTerminated() ?: false
        if (terminated && !cacheKey.isNullOrEmpty()) {
            cacheManager.removeEntry(cacheKey, true)
        }

        var oldResult: T? = null

        // Load failures are swallowed and leave oldResult null, so the command runs as if nothing
        // were cached.
        if (cacheKey != null && loadOldValue) {
            try {
                oldResult = cacheManager.load(command.resultClass, cacheKey)
            } catch (ignored: Exception) { }
        }

        // With a disposed callback the cached value is emitted at once, before the network call.
        // Otherwise it is held back and sent only if the server answers with a cache flag.
        val disposed = callback?.isDisposed() ?: false
        if (oldResult != null) {
            if (disposed) {
                emitter.onNext(oldResult)
            }
            command.updateTimestamp(oldResult.timestampLong)
        }

        if (!loadOldValue) {
            command.updateTimestamp(0)
        }

        // Any exception becomes a NoInternetException after a 150 ms pause; the original is only
        // printed.
        val result =
                try {
                    command.execute()
                } catch (e: Exception) {
                    println("AsyncManager: $e")
                    Thread.sleep(150L)
                    emitter.onError(NoInternetException())
                    return
                }

        saveResponse(result, command)

        when {
            result.isCache -> {
                if (oldResult != null && !disposed) {
                    emitter.onNext(oldResult)
                }
            }
            result.isError -> {
                val error = ServerErrorMapper.toException(result)
                // The random id and the controller's key identify this request's AuthorizeData, so
                // both callbacks can remove it. On success, execute starts a new run for the same
                // callback.
                if (error is WrongAccessKeyException && retryController != null) {
                    // Re-authorize; on success the command is executed again, otherwise the original error is reported
                    val id = Random.nextInt()
                    val authorizeKey = retryController.randomId
                    val doOnError = { errorCode: String ->
                        retryController.removeAuthorizeData(id, authorizeKey)
                        emitter.onError(error)
                    }
                    val onSuccess = { response: String ->
                        execute(command, callback, loadOldValue)
                        retryController.removeAuthorizeData(id, authorizeKey)
                    }
                    val data = AuthorizeData(id, onSuccess, doOnError)
                    retryController.addAuthorizeData(data, authorizeKey)
                    retryController.authorizeOnce()
                } else {
                    emitter.onError(error)
                }
            }
            else -> {
                emitter.onNext(result)
            }
        }
    }

    private fun <T : ForeignResponse<*>> executeForeignCommand(command: ForeignCommand<T>, emitter: ObservableEmitter<in T>) {
        val result = try {
            command.execute()
        } catch (e: Exception) {
            println("AsyncManager: $e")
            Thread.sleep(150L)
            emitter.onError(NoInternetException())
            return
        }

        emitter.onNext(result)
    }

    @SuppressLint("CheckResult")
    fun <T: BaseResponse<*>> execute(
            command: Command<T>,
            callback: ResultObserver<in T>?,
            loadOldValue: Boolean = true
    ) {
        // The callback is disposed before the new run, and runSyncCommand reads its isDisposed()
        // to decide when to emit the cached value.
        callback?.dispose()

        // Never calls onComplete. It emits at most twice, the cached value and then the fresh
        // result, or else ends with an error.
        Observable.create<T> { runSyncCommand(command, callback, loadOldValue, it) }
                .subscribeOn(Schedulers.io())
                // delayError: a cached answer emitted before an error still reaches the handler
                .observeOn(AndroidSchedulers.mainThread(), true)
                .doOnSubscribe { disposables.add(it) }
                .subscribe(
                        { result: T -> callback?.onSuccess(result) },
                        { error: Throwable -> callback?.onError(error) })

    }

    @SuppressLint("CheckResult")
    fun <T: ForeignResponse<*>> executeForeign(
            command: ForeignCommand<T>,
            callback: ResultObserver<in T>?
    ) {
        callback?.dispose()

        // Not cached and not retried on an access-key error. A failed execute still becomes a
        // NoInternetException.
        Observable.create<T> { executeForeignCommand(command, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposables.add(it) }
                .subscribe(
                        { result: T -> callback?.onSuccess(result) },
                        { error: Throwable -> callback?.onError(error) })

    }

    /**
     * Runs the removal on IO without waiting. It is not added to disposables, so clearDisposables
     * does not cancel it.
     */
    fun invalidateCache(cacheKey: String) {
        Completable.fromAction { removeCacheEntry(cacheKey) }
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

    private fun removeCacheEntry(cacheKey: String) {
        cacheManager.removeEntry(cacheKey, false)
    }

    /**
     * clear() cancels every tracked subscription but leaves the container usable for later calls.
     */
    fun clearDisposables() {
        disposables.clear()
    }

    /**
     * Runs on the calling thread, unlike invalidateCache.
     */
    fun clearCache() {
        cacheManager.clear()
    }
}
