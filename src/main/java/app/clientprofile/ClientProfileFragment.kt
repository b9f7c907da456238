/*
 * Connects the profile screen's IUserView widget to server commands run through
 * foodSoulController: saving the profile, reloading it, logging out, deleting the client's data
 * and emailing it. Each action builds an ErrorReportingResultHandler whose progressView is the
 * current userView. Its onError and onSuccess lambdas show OK-only attention dialogs, refresh the
 * listener or switch the activity to the MENU item. userView exists only between onViewCreated and
 * onDestroyView, so handlers reach it through ?. and skip it once it is null.
 */
package app.clientprofile

import app.dialog.showAttentionResourceFor
import app.dialog.showAttentionMessageFor
import app.cart.TranslatedStrings
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.ToolbarFragment
import app.callbacks.ErrorReportingResultHandler
import com.foodsoul.data.dto.Gender
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.ws.response.ClientResponse
import com.foodsoul.data.ws.response.SuccessResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.domain.exception.SessionNotFountException
import com.foodsoul.domain.exception.UpdateBirthdayException
import api.command.EmailCommand
import api.command.GetClientCommand
import api.command.LogoutCommand
import api.command.DeleteDataCommand
import api.command.UpdateClientCommand
import app.dialog.getRouter
import app.di.AppComponent
import app.dialog2.DialogBuilder
import app.dialog2.addOkButton
import kz.FoodSoul.AtyrauHutorok.R
import app.navigation.ScreenRegistry
import offers.cache.OfferCache
import app.prefs.UserPreferences
import user.IUserView

class ClientProfileFragment : ToolbarFragment() {

    /**
     * Null before onViewCreated and after onDestroyView; every use is a ?. call, so a result that
     * arrives after the view is gone does not touch it.
     */
    private var userView: IUserView? = null

    /**
     * Sends DeleteDataCommand. Only a NoInternetException gets a dialog on error; other errors
     * show nothing from this handler.
     */
    private fun deleteData() {
        foodSoulController.execute(
            command = DeleteDataCommand(),
            resultHandler =
            ErrorReportingResultHandler<SuccessResponse>().apply {
                progressView = userView
                onError = {
                    if (it is NoInternetException) {
                        showAttentionMessageFor(TranslatedStrings.getString(R.string.error_loading), builder = NoInternetDialog)
                    }
                }
                onSuccess = {
                    if(it.isSuccess){
                        showAttentionMessageFor(TranslatedStrings.getString(R.string.delete_data_success), builder = DeleteSuccessDialog)
                        // The session id is cleared and the controller is flagged before
                        // newRootScreen, so the main screen becomes the new root only after the
                        // session id is gone.
                        UserPreferences.clearSessionId()
                        foodSoulController.markDataDeleted(true)
                        getRouter().newRootScreen(ScreenRegistry.mainScreen())
                    } else
                        showAttentionMessageFor(TranslatedStrings.getString(R.string.delete_data_unsuccess), builder = DeleteFailDialog)
                }
            }
        )
    }

    private fun sendDataByEmail(email: String) {
        // Validation happens before any request. For example, "name@" or an empty string fails the
        // EMAIL_ADDRESS pattern, so only the invalid-email dialog appears and no command is sent.
        if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            showAttentionMessageFor(TranslatedStrings.getString(R.string.error_email), builder = InvalidEmailDialog)
            return
        }

        foodSoulController.execute(
            command = EmailCommand(email),
            resultHandler =
            ErrorReportingResultHandler<SuccessResponse>().apply {
                progressView = userView
                onError = {
                    if (it is NoInternetException) {
                        showAttentionMessageFor(TranslatedStrings.getString(R.string.error_loading), builder = DownloadNoInternetDialog)
                    }
                }
                onSuccess = {
                    if(it.isSuccess)
                        showAttentionMessageFor(TranslatedStrings.getString(R.string.download_data_success), builder = DownloadSuccessDialog)
                    else
                        showAttentionMessageFor(TranslatedStrings.getString(R.string.download_data_unsuccess), builder = DownloadFailDialog)
                }
            }
        )
    }

    /**
     * showProgress is passed straight to execute. onViewCreated passes true for the first load,
     * and the refresh listener passes false.
     */
    private fun loadClientData(showProgress: Boolean) {
        foodSoulController.execute(
            command = GetClientCommand(),
            resultHandler =
            ErrorReportingResultHandler<ClientResponse>().apply {
                progressView = userView
                disposed = true
                // A missing session sends the user to the MENU item. No internet shows the
                // update-error dialog. Any other error is ignored here.
                onError = {
                    when (it) {
                        is SessionNotFountException -> {
                            activityListener?.setCurrentItem(MenuTypeItem.MENU)
                        }
                        is NoInternetException -> {
                            showAttentionResourceFor(
                                R.string.client_error_update,
                                builder = ClientErrorUpdateDialog
                            )
                        }
                    }
                }

                // The listener is refreshed before the new client data is shown in the view.
                onSuccess = {
                    listener?.refresh()
                    userView?.showClientData(it.data)
                }
            },
            showProgress = showProgress
        )
    }

    /**
     * Both outcomes call clearSessionAndMenu, so the local session is dropped even when the logout
     * request fails.
     */
    private fun logout() {
        val logoutCommand = LogoutCommand()
        foodSoulController.execute(
            command = logoutCommand,
            resultHandler = ErrorReportingResultHandler<ClientResponse>().apply {
                progressView = userView
                onError = {
                    clearSessionAndMenu()
                }
                onSuccess = {
                    clearSessionAndMenu()
                }
            }
        )
    }

    private fun clearSessionAndMenu() {
        // Turns on the controller's progress indicator, then refreshes the listener. It then
        // clears the stored session id and user address, and finally switches to the MENU item,
        // passing true as the second argument.
        foodSoulController.showProgress(true)
        listener?.refresh()
        UserPreferences.saveSessionId(null)
        UserPreferences.clearUserAddress()
        activityListener?.setCurrentItem(MenuTypeItem.MENU, true)
    }

    /**
     * dateOfBirth and gender may be null and are passed to UpdateClientCommand unchanged.
     */
    private fun updateClient(name: String, dateOfBirth: String?, gender: Gender?) {
        val updateClientCommand = UpdateClientCommand(name, dateOfBirth, gender)
        foodSoulController.execute(
            command = updateClientCommand,
            resultHandler = ErrorReportingResultHandler<ClientResponse>().apply {
                progressView = userView
                // Errors are matched by type: birthday rejection, no internet, or missing session.
                // Unmatched errors get no dialog.
                onError = {
                    when (it) {
                        is UpdateBirthdayException -> {
                            showAttentionResourceFor(
                                R.string.general_error_birthday,
                                builder = GeneralErrorBirthdayDialog
                            )
                        }
                        is NoInternetException -> {
                            showAttentionResourceFor(
                                R.string.client_error_update,
                                builder = ClientErrorUpdateDialog
                            )
                        }
                        is SessionNotFountException -> {
                            activityListener?.setCurrentItem(MenuTypeItem.MENU)
                        }
                    }
                    userView?.hideProgress()
                }
                onSuccess = {
                    OfferCache.clear()
                    listener?.refresh()
                    userView?.onClientUpdated()
                    showAttentionResourceFor(
                        R.string.client_updated,
                        builder = ClientUpdatedDialog
                    )
                }
            }
        )
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_user, container, false)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so callbacks that finish after the view is destroyed skip it.
        userView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the layout has no view with this id or if that view does not
        // implement IUserView.
        userView = view.findViewById<View>(R.id.userView) as IUserView
        // The toolbar is set up and titled only when the user view provides one.
        userView?.toolbar?.let {
            setupToolbar(it)
            it.setTitle(R.string.client_title)
        }
        // Each widget callback is routed to one command method. The save callback supplies name,
        // birthday and gender for updateClient.
        userView?.setOnSaveClickListener { name, birthday, gender -> updateClient(name, birthday, gender) }
        userView?.setOnRefreshListener { loadClientData(false) }
        userView?.setOnLogoutListener { logout() }
        userView?.setOnDeleteDataListener { deleteData() }
        userView?.setOnSendDataListener { sendDataByEmail(it) }
        // The initial load shows the progress indicator, unlike reloads started from the refresh
        // listener.
        loadClientData(true)
    }

    companion object {

        /**
         * Creates the fragment with no arguments.
         */
        fun newInstance() = ClientProfileFragment()

        /**
         * Each dialog object is a (DialogBuilder) -> Unit passed as builder to the attention
         * helpers. All ten share the same body, one OK button with an empty action, so every
         * dialog just closes on OK.
         */
        private object NoInternetDialog : (DialogBuilder) -> Unit {
            override operator fun invoke(dialog: DialogBuilder) {
                dialog.addOkButton {}
            }
        }

        private object DeleteSuccessDialog : (DialogBuilder) -> Unit {
            override operator fun invoke(dialog: DialogBuilder) {
                dialog.addOkButton {}
            }
        }

        private object DeleteFailDialog : (DialogBuilder) -> Unit {
            override operator fun invoke(dialog: DialogBuilder) {
                dialog.addOkButton {}
            }
        }

        private object InvalidEmailDialog : (DialogBuilder) -> Unit {
            override operator fun invoke(dialog: DialogBuilder) {
                dialog.addOkButton {}
            }
        }

        /**
         * Used for the no-internet error when sending data by email.
         */
        private object DownloadNoInternetDialog : (DialogBuilder) -> Unit {
            override operator fun invoke(dialog: DialogBuilder) {
                dialog.addOkButton {}
            }
        }

        private object DownloadSuccessDialog : (DialogBuilder) -> Unit {
            override operator fun invoke(dialog: DialogBuilder) {
                dialog.addOkButton {}
            }
        }

        private object DownloadFailDialog : (DialogBuilder) -> Unit {
            override operator fun invoke(dialog: DialogBuilder) {
                dialog.addOkButton {}
            }
        }

        /**
         * Shared by loadClientData and updateClient when there is no internet.
         */
        private object ClientErrorUpdateDialog : (DialogBuilder) -> Unit {
            override operator fun invoke(dialog: DialogBuilder) {
                dialog.addOkButton {}
            }
        }

        /**
         * Shown when updateClient fails with UpdateBirthdayException.
         */
        private object GeneralErrorBirthdayDialog : (DialogBuilder) -> Unit {
            override operator fun invoke(dialog: DialogBuilder) {
                dialog.addOkButton {}
            }
        }

        /**
         * Shown after a successful profile update, once the view has been told about it.
         */
        private object ClientUpdatedDialog : (DialogBuilder) -> Unit {
            override operator fun invoke(dialog: DialogBuilder) {
                dialog.addOkButton {}
            }
        }

    }
}
