/*
 * Turns a thrown error into a reaction the user sees. Debug errors are dropped. Every other error
 * is logged through CrashlyticsManager, and then the first matching exception type picks an
 * attention dialog, an update dialog or a session reset. Dialogs go on the activity returned by
 * MainActivity.get(), and when that returns null the dialog is skipped. Most OK buttons carry an
 * action that runs with that activity as Context, such as reloading the router, restarting
 * MainActivity or clearing the basket.
 */
package app.errors

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import com.crashlytics.CrashlyticsManager
import com.foodsoul.domain.App
import com.foodsoul.domain.exception.CartNotArrayException
import com.foodsoul.domain.exception.ChainNotWorkException
import com.foodsoul.domain.exception.ClientNoFoundException
import com.foodsoul.domain.exception.DebugErrorException
import com.foodsoul.domain.exception.DeprecatedApiException
import com.foodsoul.domain.exception.DeviceBlockedException
import com.foodsoul.domain.exception.DistrictsNotWorkException
import com.foodsoul.domain.exception.EmptyFoodException
import com.foodsoul.domain.exception.FindItemException
import com.foodsoul.domain.exception.FindLocationException
import com.foodsoul.domain.exception.FindOrderInLastDaysException
import com.foodsoul.domain.exception.FoodNotStockException
import com.foodsoul.domain.exception.IncorrectPhoneException
import com.foodsoul.domain.exception.InfoDeliveryException
import com.foodsoul.domain.exception.LimitConnectionsException
import com.foodsoul.domain.exception.LimitIntervalException
import com.foodsoul.domain.exception.PickupsNotWorkException
import com.foodsoul.domain.exception.ServerException
import com.foodsoul.domain.exception.SessionNotFountException
import com.foodsoul.domain.exception.UnknownException
import com.foodsoul.domain.exception.WorkTimeException
import com.foodsoul.domain.exception.WrongCaptchaException
import com.foodsoul.presentation.feature.main.activity.MainActivity
import app.basket.CartManager
import app.cart.TranslatedStrings
import app.dialog.showAttentionResource
import app.dialog.showAttentionText
import app.dialog2.UpdateDialog
import app.dialog2.addButton
import app.dialog2.addOkButton
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import javax.inject.Inject
import kz.FoodSoul.AtyrauHutorok.R
import app.dialog.getRouter

/**
 * Constructing it needs App.instance to exist, because init injects basket from the app component.
 */
class ErrorHandler {

    // закрывает главный экран
    private val closeAction: (Context) -> Unit = { MainActivity.get()?.finish() }

    init {
        // Fills the @Inject basket field, which the CartNotArrayException action reads when its OK
        // button is pressed.
        App.instance.appComponent.inject(this)
    }

    @Inject
    lateinit var basket: CartManager

    /**
     * The when takes only the first matching branch, so an exception that fits two listed types
     * gets the earlier one. Types not listed are logged but show nothing.
     */
    fun handleError(error: Throwable) {
        val isDebugException = error is DebugErrorException
        when {
            // Returns before logging, so debug errors never reach CrashlyticsManager.
            isDebugException -> return
        }

        CrashlyticsManager.logThrowable(error)

        when {
            // userId is passed as the error code and phone as the number offered for a call.
            error is DeviceBlockedException -> showUserBlockedError(error.userId, error.phone)
            // The OK action marks the controller with an update error and then restarts
            // MainActivity with the dialog's activity as Context.
            error is ChainNotWorkException -> showStringResError(R.string.error_firm_off, { context ->
                MainActivity.get()?.foodSoulController?.setUpdateError()
                MainActivity.start(context)
            })
            isDebugException -> showDebugError(error as DebugErrorException)
            error is DeprecatedApiException -> showApiNotSupportedError()
            error is FindItemException -> showFindItemError(error)
            error is FindLocationException -> showStringResError(R.string.error_find_district_branch
                    , { context -> MainActivity.start(context) })
            error is ClientNoFoundException -> showStringResError(R.string.error_find_client
                    , { getRouter().reload() })
            error is InfoDeliveryException -> showInfoDeliveryError()
            // The OK button clears the cart held by the injected CartManager.
            error is CartNotArrayException -> showStringResError(R.string.error_cart_not_array, { basket.clear() })
            error is WorkTimeException -> showStringResError(R.string.error_work_time, { getRouter().reload() })
            error is LimitConnectionsException -> showStringResError(R.string.error_limit_connections, { getRouter().reload() })
            // The exception's own text is shown as it is, and a null or empty message shows no
            // dialog.
            error is LimitIntervalException -> showMessage(error.message, null)
            error is UnknownException -> showUnknownError(error)
            error is FindOrderInLastDaysException -> showStringResError(R.string.error_find_order_in_last_days, null)
            error is FoodNotStockException -> showFoodNotStockError(error)
            error is EmptyFoodException -> showStringResError(R.string.error_empty_foods
                    , { getRouter().reload() })
            error is IncorrectPhoneException -> showStringResError(R.string.error_incorrect_phone, null)

            error is WrongCaptchaException -> showStringResError(R.string.general_error_captcha, null)

            // Only clears the stored session id, and no dialog is shown.
            error is SessionNotFountException -> {
                logout()
            }

            error is ServerException -> showMessage(error.message, null)

            // The two types share one branch. The message is shown with a reload on OK, and
            // onDeliveryUnavailable runs at once rather than after OK, even if the message was
            // empty and no dialog appeared.
            error is PickupsNotWorkException
                    || error is DistrictsNotWorkException -> {
                showMessage(error.message
                        , { getRouter().reload() })

                val activity = MainActivity.get() ?: return
                activity.onDeliveryUnavailable()
            }
        }
    }

    //region показать ошибку - детальный отладочный тип
    private fun showDebugError(e: DebugErrorException) {
        // The template gets e.message as its only argument, and a null message is formatted as the
        // text "null".
        val message = String.format(TranslatedStrings.getString(R.string.error_debug), e.message)
        showMessage(message, { getRouter().reload() })
    }
    //endregion

    //region Не удалось определить ид наличие блюда
    private fun showFindItemError(e: FindItemException) {
        // Without an activity nothing happens: no exit and no dialog.
        val activity = MainActivity.get() ?: return
        // doExit runs before the dialog is shown, and the reload waits for the OK button.
        activity.foodSoulController.doExit()
        showMessage(String.format(TranslatedStrings.getString(R.string.error_find_item)
                , e.message)
                , { getRouter().reload() })
    }
    //endregion

    //region ошибка данных доставки
    private fun showInfoDeliveryError() {
        val activity = MainActivity.get() ?: return
        // Chain and branch ids are read from LocationPrefs and fill the template's placeholders in
        // that order.
        val localeChain = LocationPrefs.getChainId()
        val localeBranch = LocationPrefs.getBranchId()
        val message = String.format(TranslatedStrings.getString(R.string.error_info_delivery), localeChain, localeBranch)
        // The update error is set now, while the restart of MainActivity waits for the OK button.
        activity.foodSoulController.setUpdateError()
        showMessage(message
                , { context -> MainActivity.start(context) })
    }
    //endregion

    //region Недостаточно блюд в наличии
    private fun showFoodNotStockError(e: FoodNotStockException) {
        val activity = MainActivity.get() ?: return
        activity.foodSoulController.doExit()
        // The template gets three arguments in order: name, needed count, stock count. For
        // example, ("Soup", 5, 2) fills its placeholders in that sequence.
        val message = String.format(TranslatedStrings.getString(R.string.server_error_need_count)
                , e.foodName, e.neededCount, e.stockCount)

        showMessage(message, { getRouter().reload() })
    }
    //endregion

    //region Незвестная ошибка
    private fun showUnknownError(e: UnknownException) {
        val message = String.format(TranslatedStrings.getString(R.string.error_unknown), e.message)

        showMessage(message, { getRouter().reload() })
    }
    //endregion

    //region показать ошибку блокировки пользователя и предложить звонок
    private fun showUserBlockedError(errorCode: String?, callMore: String?) {
        val baseActivity = MainActivity.get() ?: return
        // A null or non-numeric code becomes -1. For example, "42" gives 42 but "A42" gives -1.
        val code = errorCode?.toIntOrNull()
                ?: -1

        val message = String.format(TranslatedStrings.getString(R.string.error_user_blocked), code)
        when {
            // With code -1 or no phone number, only a Close button is offered, and this dialog is
            // built without isCancelable().
            code == -1 || callMore == null || callMore.isEmpty() -> baseActivity.showAttentionText(message) {
                addButton(R.string.general_close) { closeAction(baseActivity) }
            }
            else -> baseActivity.showAttentionText(message, isCancelable()) {
                // dismissOnClick = false keeps the dialog open after the call starts, so Close is
                // still there afterwards.
                addButton(R.string.general_call, dismissOnClick = false) {
                    try {
                        val callIntent = Intent(Intent.ACTION_VIEW)
                        // The phone string goes after tel: as it is, and ACTION_VIEW lets a dialer
                        // app open it.
                        callIntent.data = Uri.parse("tel:$callMore")
                        baseActivity.startActivity(callIntent)
                    } catch (ex: ActivityNotFoundException) {
                        baseActivity.showAttentionResource(R.string.error_not_call_applications) { addOkButton { } }
                        CrashlyticsManager.logThrowable(ex)
                    }
                }
                addButton(R.string.general_close) { closeAction(baseActivity) }
            }
        }
    }
    //endregion

    //region Ошибка сессии
    private fun logout() {
        // Passing null clears the saved session id.
        UserPreferences.saveSessionId(null)
    }
    //endregion

    //region показать ошибку
    private fun showMessage(message: String?, action: ((Context) -> Unit)?) {
        when {
            // Null or empty text skips both the dialog and its action.
            message == null
                    || message.isEmpty() -> return
        }

        val activity = MainActivity.get() ?: return
        activity.showAttentionText(message, isCancelable()) {
            // The action receives the same activity the dialog was shown on.
            addOkButton { action?.invoke(activity) }
        }
    }
    //endregion

    //region показать ошибку
    private fun showStringResError(@StringRes stringRes: Int, action: ((Context) -> Unit)?) {
        val activity = MainActivity.get() ?: return
        // Unlike showMessage, this also skips activities that are destroyed or finishing.
        if (!activity.isDestroyed && !activity.isFinishing) {
            activity.showAttentionResource(stringRes, isCancelable()) {
                addOkButton { action?.invoke(activity) }
            }
        }
    }
    //endregion

    //region показать ошибка API не поддерживается
    private fun showApiNotSupportedError() {
        // Needs a live MainActivity, and without one no update dialog appears.
        val activity = MainActivity.get() ?: return
        UpdateDialog(activity, R.string.error_not_support_api, false)
                .show()
    }
    //endregion

    private fun isCancelable() = false
}
