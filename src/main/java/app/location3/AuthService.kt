/*
 * Gets a Play Integrity token, sends it as "device_token" in an authorization command, saves the
 * returned access token and notifies registered listeners. authorizeOnce starts the flow through
 * requestToken. The integrity callback passes its result to deliverDeviceToken, which calls
 * authorize. authorize runs the command on an IO thread and handles the result on the main thread.
 * The companion holds two things that every instance shares: the listener groups keyed by
 * serviceId, and the enabled flag that allows only one request at a time.
 */
package app.location3

import android.annotation.SuppressLint
import android.content.Context
import com.foodsoul.data.ws.response.AuthorizationResponse
import com.foodsoul.domain.exception.NoInternetException
import com.google.gson.JsonObject
import io.reactivex.schedulers.Schedulers
import app.integrity.PlayIntegrity
import app.prefs.SettingsPreferences
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import api.command.AuthorizationCommand
import api.command.Command
import io.reactivex.disposables.CompositeDisposable
import kotlin.random.Random

class AuthService(private val context: Context) {
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * The token may also be an empty string or an error text from the integrity callback; it is
     * sent as-is.
     */
    private fun deliverDeviceToken(token: String?) {
        val geoConstants = JsonObject().apply {
            addProperty("device_token", token)
        }
        authorize(AuthorizationCommand(geoConstants))
    }

    private fun requestToken() {
        var accessTokenReceived = ""
        val accessToken = ""
        if (accessToken.isNotEmpty()) {
            deliverDeviceToken(accessTokenReceived)
            return
        }
        // This callback can fire after requestToken has returned, so the token is forwarded from
        // inside it rather than afterwards.
        PlayIntegrity.setCallback { token, error ->
            // Without a token, the error description (if any) is sent instead
            val accessTokenValue: String = when {
                !token.isNullOrEmpty() -> token
                error.isNullOrEmpty() -> ""
                else -> "Error: $error"
            }
            accessTokenReceived = accessTokenValue
            deliverDeviceToken(accessTokenReceived)
        }
        // The callback goes first: without Play services the check answers at once
        PlayIntegrity.startIntegrityCheck(context)
    }

    /**
     * Both the groups and each group's entries are copied before iterating, so a callback that
     * adds or removes registrations does not break the loop; entries with a null error callback
     * are skipped.
     */
    private fun reportError(message: String) {
        for (authorizeList in ArrayList(authorizeListsCopy)) {
            val list = ArrayList(authorizeList.list)
            list.forEach { it.error?.invoke(message) }
        }
    }

    /**
     * Every success callback in every service group receives the access token.
     */
    private fun reportSuccess(message: String) {
        for (authorizeList in ArrayList(authorizeListsCopy)) {
            val list = ArrayList(authorizeList.list)
            list.forEach { it.success?.invoke(message) }
        }
    }

    /**
     * The subscription is added to compositeDisposable only if setCompositeDisposable was called
     * first.
     */
    @SuppressLint("CheckResult")
    fun authorize(command: Command<AuthorizationResponse>) {
        Observable.create { e: ObservableEmitter<AuthorizationResponse> ->
            val response = try {
                command.execute()
            } catch (ex: Exception) {
                // Any failure of execute becomes a NoInternetException after a 150 ms pause, and
                // the original exception is dropped, so listeners see that exception's message.
                Thread.sleep(150)
                e.onError(NoInternetException())
                return@create
            }
            e.onNext(response)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable ->
                compositeDisposable?.add(disposable)
            }
            .subscribe(
                { response ->
                    val data = response.data
                    val accessToken = data?.accessToken
                    // The result counts as a success only when both data and its accessToken are
                    // non-null, and the token is saved before any listener is told.
                    if (data != null && accessToken != null) {
                        SettingsPreferences.setAccessToken(accessToken)
                        reportSuccess(accessToken)
                    } else reportError("access token is null")
                    val error = response.error
                    // Setting enabled back to true in both branches reopens authorizeOnce; without
                    // it, no later call could request a token.
                    enabled = true
                },
                { throwable ->
                    enabled = true
                    reportError("access token didn't get, ${throwable.message}")
                }
            )
    }

    companion object {
        /**
         * Lives in the companion, so listeners added through one instance are notified by a result
         * that any instance receives.
         */
        private val authorizeListsCopy = ArrayList<AuthorizeList>()
        /**
         * Cleared in authorizeOnce when a request starts.
         */
        private var enabled = true
    }

    /**
     * Appends to the existing group for serviceId or creates one. Duplicate ids are not checked.
     */
    fun addAuthorizeData(data: AuthorizeData, serviceId: Int) {
        val authorizeList = authorizeListsCopy.firstOrNull { it.serviceId == serviceId }
        authorizeList?.list?.add(data) ?: authorizeListsCopy.add(
            element = AuthorizeList(
                serviceId = serviceId,
                list = arrayListOf(data)
            )
        )
    }

    /**
     * Removes only the first entry with dataId in the matching group, does nothing if none
     * matches, and leaves empty groups in place.
     */
    fun removeAuthorizeData(dataId: Int, serviceId: Int) {
        for (authorizeList in authorizeListsCopy) {
            if (authorizeList.serviceId == serviceId) {
                val list = authorizeList.list
                val dataToRemove = authorizeList.list.firstOrNull { it.id == dataId }
                if (dataToRemove != null) {
                    list.remove(dataToRemove)
                }
            }
        }
    }

    /**
     * Calls made while a request is pending are ignored; listeners added before the result arrives
     * still receive it.
     */
    fun authorizeOnce() {
        if (enabled) {
            enabled = false
            requestToken()
        }
    }

    fun setCompositeDisposable(disposable: CompositeDisposable) {
        this.compositeDisposable = disposable
    }

    val randomId = Random.nextInt()
}
