/*
 * Sends the push token to the server through the controller. The token is read from settings, or
 * fetched from PushTokenProvider when it is null or empty. That read happens on the background
 * executor, and the send is posted to the main executor. A sending flag drops new sends while a
 * request is in flight. Only a successful response stores the token back into settings.
 */
package app.cart

import api.command.SendPushTokenCommand
import app.callbacks.ResultHandler
import app.prefs.SettingsPreferences
import app.ui.AppExecutors
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.ws.response.SendStaticResponse
import controller.FoodSoulController
import push.PushTokenProvider

class TokenSender(foodSoulController: FoodSoulController, appExecutors: AppExecutors) {
    private val appExecutors: AppExecutors = appExecutors
    private val foodSoulController: FoodSoulController = foodSoulController
    /**
     * Stays true from request start until its success or error handler runs, and both handlers
     * clear it.
     */
    private var sending: Boolean = false


    fun requestToken() {
        sendTokenAsync(SettingsPreferences.getPushToken())
    }

    private fun sendTokenAsync(token: String?) {
        appExecutors.backgroundExecutor().execute {

            sendTokenInBackground(token, this)
        }

    }

    private fun sendToken(token: String) {

        // without Play services there is no token: nothing to send
        if (token.isEmpty()) return
        if (sending) {
            return
        }
        sending = true
        val command = SendPushTokenCommand(
            token
        )
        val handler = ResultHandler<SendStaticResponse>()
        handler.setOnError { error ->
            CrashlyticsManager.logThrowable(error)
            sending = false
        }

        handler.setOnSuccess { siteResponse: SendStaticResponse ->
            if (siteResponse.isSuccess) {
                SettingsPreferences.setPushToken(token)
            }
            sending = false
        }


        foodSoulController.executeRequest(
            command,
            handler
        )
    }

    companion object {
        private fun sendTokenInBackground(
            token: String?,
            pushTokenSender: TokenSender
        ) {
            // Without a stored token a fresh one is fetched from the provider
            val resolvedToken: String = if (token.isNullOrEmpty()) {
                val provider = PushTokenProvider()
                provider.fetchToken()
            } else {
                token
            }

            // The token is fetched off the main thread, while the flag check and the request start
            // run on the main executor.
            pushTokenSender.appExecutors.mainExecutor().execute {
                runSendToken(pushTokenSender, resolvedToken)
            }
        }

        private fun runSendToken(pushTokenSender: TokenSender, token: String) {
            pushTokenSender.sendToken(token)
        }
    }
}
