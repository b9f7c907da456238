package app.clientprofile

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
import api.command.GetClientCommand2
import api.command.SuccessCommand
import api.command.UpdateClientCommand
import common.getResString
import app.dialog.getRouter
import common.showAttentionMessageForDefaults
import common.showAttentionResourceForDefaults
import app.di.AppComponent
import app.dialog2.DialogBuilder
import dialogs.addOkButton
import kz.FoodSoul.AtyrauHutorok.R
import app.navigation.ScreenRegistry
import offers.cache.OfferCache
import app.prefs.UserPreferences
import user.IUserView

class ClientProfileFragment : ToolbarFragment() {

    private var userView: IUserView? = null

    private fun deleteData() {
        foodSoulController.execute(
            command = SuccessCommand(),
            resultHandler =
            ErrorReportingResultHandler<SuccessResponse>().apply {
                reporter = userView
                onError = {
                    if (it is NoInternetException) {
                        showAttentionMessageForDefaults(getResString(R.string.error_loading), init = NoInternetDialog)
                    }
                }
                onSuccess = {
                    if(it.isSuccess){
                        showAttentionMessageForDefaults(getResString(R.string.delete_data_success), init = DeleteSuccessDialog)
                        UserPreferences.clearSavedFieldValue()
                        foodSoulController.markDataDeleted(true)
                        getRouter().newRootScreen(ScreenRegistry.menuScreen())
                    } else
                        showAttentionMessageForDefaults(getResString(R.string.delete_data_unsuccess), init = DeleteFailDialog)
                }
            }
        )
    }

    private fun sendDataByEmail(email: String) {
        if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            showAttentionMessageForDefaults(getResString(R.string.error_email), init = InvalidEmailDialog)
            return
        }

        foodSoulController.execute(
            command = EmailCommand(email),
            resultHandler =
            ErrorReportingResultHandler<SuccessResponse>().apply {
                reporter = userView
                onError = {
                    if (it is NoInternetException) {
                        showAttentionMessageForDefaults(getResString(R.string.error_loading), init = DownloadNoInternetDialog)
                    }
                }
                onSuccess = {
                    if(it.isSuccess)
                        showAttentionMessageForDefaults(getResString(R.string.download_data_success), init = DownloadSuccessDialog)
                    else
                        showAttentionMessageForDefaults(getResString(R.string.download_data_unsuccess), init = DownloadFailDialog)
                }
            }
        )
    }

    private fun loadClientData(showProgress: Boolean) {
        foodSoulController.execute(
            command = GetClientCommand(),
            resultHandler =
            ErrorReportingResultHandler<ClientResponse>().apply {
                reporter = userView
                disposed = true
                onError = {
                    when (it) {
                        is SessionNotFountException -> {
                            activityListener?.setCurrentItem(MenuTypeItem.MENU)
                        }
                        is NoInternetException -> {
                            showAttentionResourceForDefaults(
                                R.string.client_error_update,
                                init = ClientErrorUpdateDialog
                            )
                        }
                    }
                }

                onSuccess = {
                    refreshable?.refresh()
                    userView?.showClientData(it.data)
                }
            },
            showProgress = showProgress
        )
    }

    private fun logout() {
        val getClientCommand = GetClientCommand2()
        foodSoulController.execute(
            command = getClientCommand,
            resultHandler = ErrorReportingResultHandler<ClientResponse>().apply {
                reporter = userView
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
        foodSoulController.showProgress(true)
        refreshable?.refresh()
        UserPreferences.saveFieldValue(null)
        UserPreferences.clearUserAddress()
        activityListener?.setCurrentItem(MenuTypeItem.MENU, true)
        activityListener?.setCurrentItem(MenuTypeItem.PROFILE, true)
    }

    private fun updateClient(name: String, dateOfBirth: String?, gender: Gender?) {
        val updateClientCommand = UpdateClientCommand(name, dateOfBirth, gender)
        foodSoulController.execute(
            command = updateClientCommand,
            resultHandler = ErrorReportingResultHandler<ClientResponse>().apply {
                reporter = userView
                onError = {
                    when (it) {
                        is UpdateBirthdayException -> {
                            showAttentionResourceForDefaults(
                                R.string.general_error_birthday,
                                init = GeneralErrorBirthdayDialog
                            )
                        }
                        is NoInternetException -> {
                            showAttentionResourceForDefaults(
                                R.string.client_error_update,
                                init = ClientErrorUpdateDialog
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
                    refreshable?.refresh()
                    userView?.onClientUpdated()
                    showAttentionResourceForDefaults(
                        R.string.client_updated,
                        init = ClientUpdatedDialog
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
        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        userView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userView = view.findViewById<View>(R.id.userView) as IUserView
        userView?.toolbar?.let {
            setupToolbar(it)
            it.setTitle(R.string.client_title)
        }
        userView?.setOnSaveClickListener { name, birthday, gender -> updateClient(name, birthday, gender) }
        userView?.setOnRefreshListener { loadClientData(false) }
        userView?.setOnLogoutListener { logout() }
        userView?.setOnDeleteDataListener { deleteData() }
        userView?.setOnSendDataListener { sendDataByEmail(it) }
        loadClientData(true)
    }

    companion object {

        fun newInstance() = ClientProfileFragment()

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

        private object ClientErrorUpdateDialog : (DialogBuilder) -> Unit {
            override operator fun invoke(dialog: DialogBuilder) {
                dialog.addOkButton {}
            }
        }

        private object GeneralErrorBirthdayDialog : (DialogBuilder) -> Unit {
            override operator fun invoke(dialog: DialogBuilder) {
                dialog.addOkButton {}
            }
        }

        private object ClientUpdatedDialog : (DialogBuilder) -> Unit {
            override operator fun invoke(dialog: DialogBuilder) {
                dialog.addOkButton {}
            }
        }

    }
}
