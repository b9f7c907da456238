package app.dialog2

import android.app.Activity
import api.command.GetDocumentsCommand
import api.command.GetVersionAppCommand
import app.callbacks.ResultHandler
import app.cart.TranslatedStrings
import app.errors.ErrorHandler
import app.prefs.PolicyPrefs
import com.foodsoul.domain.exception.DeprecatedApiException
import com.foodsoul.data.ws.response.DocumentsResponse
import com.foodsoul.data.ws.response.VersionAppResponse
import controller.FoodSoulController
import kz.FoodSoul.AtyrauHutorok.R

/**
 * The dialogs of the app's start: the privacy policy, until the user agrees to it, when the chain has
 * documents; the offer to update when the server knows a newer version. A version too old to work is
 * answered with an error, and ErrorHandler shows the update dialog that cannot be put aside.
 */
class StartupDialogs(private val activity: Activity, private val foodSoulController: FoodSoulController) {

    /**
     * Both requests go out together. The policy check stops once the policy is accepted, but the
     * version is checked at every start.
     */
    fun show() {
        if (!PolicyPrefs.isPolicyAccepted()) {
            loadDocuments()
        }
        checkVersion()
    }

    private fun loadDocuments() {
        val handler = ResultHandler<DocumentsResponse>().apply {
            setOnSuccess { response ->
                if (!response.data.isNullOrEmpty() && isShowing()) {
                    PrivacyDialog(activity, TranslatedStrings.getString(R.string.politic_privacy_message), false).show()
                }
            }
        }
        foodSoulController.execute(GetDocumentsCommand(), handler, false)
    }

    private fun checkVersion() {
        val handler = ResultHandler<VersionAppResponse>().apply {
            setOnSuccess { response ->
                if (response.data?.updateAvailable == true && isShowing()) {
                    UpdateDialog(activity, R.string.update_app_available, true).show()
                }
            }
            // offline the start goes on quietly; only a version the server no longer serves is told
            setOnError { error ->
                if (error is DeprecatedApiException) ErrorHandler().handleError(error)
            }
        }
        foodSoulController.execute(GetVersionAppCommand(), handler, false)
    }

    /**
     * Checked at answer time, not when the request is sent.
     */
    private fun isShowing() = !activity.isFinishing && !activity.isDestroyed
}
