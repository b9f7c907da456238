/*
 * Runs the code-confirmation step of login: onViewCreated reads the auth data, step and flags that
 * newInstance put in the arguments, then binds them to the AuthView through showAuthState.
 * requestAuth sends an AuthCommand through foodSoulController. On success it moves the view to PIN
 * entry, stores Telegram or call values and polls again, or finishes login and navigates. Polling
 * runs through pendingRetry and a main-looper Handler: posts are removed in onStop, reposted in
 * onStart and dropped in onDetach. handleAuthError cancels polling and maps each exception type to
 * a dialog, back navigation or the sign-up state.
 */
package app.auth

import app.dialog.showAttentionResourceFor
import app.dialog.showAttentionMessageFor
import app.cart.TranslatedStrings
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics2.UserEvents
import app.auth2.AuthStep
import app.auth2.AuthView
import app.base.BaseFragment
import app.cart.AuthRequestBuilder
import app.di.AppComponent
import app.dialog.getRouter
import app.dialog.openUrl
import app.dialog2.addOkButton
import app.navigation.ScreenRegistry
import api.command.AuthCommand
import app.callbacks.ErrorReportingResultHandler
import com.foodsoul.data.dto.FieldError
import com.foodsoul.data.dto.auth.AuthDto
import com.foodsoul.data.dto.auth.AuthMethodTypes
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.ws.response.AuthResponse
import com.foodsoul.domain.exception.ClientFieldsException
import com.foodsoul.domain.exception.InitCaptchaException
import com.foodsoul.domain.exception.LimitConnectionsException
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.domain.exception.ReferralCodeHaveOrdersException
import com.foodsoul.domain.exception.ReferralCodeNotFountException
import com.foodsoul.domain.exception.ReferralCodeRegistrationException
import com.foodsoul.domain.exception.UpdateBirthdayException
import com.foodsoul.domain.exception.WrongSmsCodeException
import com.foodsoul.presentation.feature.main.activity.MainActivity
import kz.FoodSoul.AtyrauHutorok.R
import offers.cache.OfferCache

class AuthCodeFragment : BaseFragment() {

    companion object {
        /**
         * Lives in the companion, so one value is shared by every instance; onViewCreated resets
         * it to 1.
         */
        var attemptCount = 1

        /**
         * The Bundle keys written here are read back in onViewCreated, showAuthState and
         * requestAuth, so the values survive fragment recreation.
         */
        fun newInstance(
            authDto: AuthDto,
            fieldError: FieldError?,
            state: AuthStep,
            isCaptchaEnabled: Boolean,
            returnTarget: MenuTypeItem?,
        ): AuthCodeFragment {
            val bundle = Bundle()
            bundle.putParcelable("KEY_AUTH", authDto)
            bundle.putParcelable("KEY_FIELD_ERROR", fieldError)
            bundle.putSerializable("KEY_STATE", state)
            bundle.putBoolean("KEY_IS_CAPTCHA_ENABLED", isCaptchaEnabled)
            bundle.putSerializable("KEY_WHERE_RETURN", returnTarget)
            val fragment = AuthCodeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set only in onViewCreated; on success BASKET selects the basket tab and any other value
     * makes the user screen the new root.
     */
    internal var returnTarget: MenuTypeItem? = null

    /**
     * Cleared in onStop and set again in onStart; isActivityReady needs it to be true before a
     * poll is posted.
     */
    private var started = true

    private val handler = Handler(Looper.getMainLooper())

    /**
     * The next request waiting to run. openLink skips scheduling while it is non-null. onStart
     * reposts it, and errors, detach and view creation clear it.
     */
    private var pendingRetry: (() -> Unit)? = null

    internal var authView: AuthView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_auth_code, container, false)
    }

    internal fun showAuthState(
        dto: AuthDto,
        state: AuthStep
    ) {
        // If the root view is not an AuthView, every following call does nothing.
        authView = view as? AuthView
        authView?.onAuthorized(dto)
        authView?.setAuthMethods(dto.methods)
        authView?.state = state
        // The error always comes from the arguments, so re-entering SIGN_UP after a
        // ClientFieldsException shows the original field error again.
        val fieldError = arguments?.getParcelable<FieldError?>("KEY_FIELD_ERROR")
        authView?.showFieldError(fieldError)

        if (state === AuthStep.PIN) {
            authView?.showPinScreen()
        }

        // A new AuthResultHandler is registered on each call, bound to the step passed in.
        authView?.observeAuth(
            AuthResultHandler(
                state,
                this
            )
        )
    }

    internal fun requestAuth(dto: AuthDto) {
        // The Telegram method picks the command variant; the request parameters come from the same
        // dto.
        val isTelegram = dto.methods?.current == AuthMethodTypes.TELEGRAM
        val params = AuthRequestBuilder.buildAuthParams(dto)
        val command = AuthCommand(isTelegram, params)
        val handler = ErrorReportingResultHandler<AuthResponse>()

        handler.progressView = authView
        handler.setOnError { handleAuthError(dto, it) }
        // Methods from the response are copied into the dto before the branches, so later polls
        // send the updated method set.
        handler.setOnSuccess {
            val auth = it.auth
            val methods = auth?.methods
            if (methods != null) {
                authView?.setAuthMethods(methods)
                dto.methods = methods
            }
            if (auth?.isSmsCode == true || auth?.isCallCode == true) {
                authView?.state = AuthStep.PIN
            } else if (auth?.isTelegram == true) {
                dto.setTelegramValues(auth.requestId, auth.link)
                schedulePendingRetry(dto)
            } else if (auth?.isCallToNumber == true) {
                // On the first call-to-number reply the dto lacks the number or request id, so
                // they are stored and the view is rebuilt in PHONE_CALL. Later replies with both
                // present only refresh the values and poll again.
                if (dto.callPhone.isNullOrEmpty() || dto.requestId.isNullOrEmpty()) {
                    dto.callPhone = auth.callPhone
                    dto.requestId = auth.requestId
                    showAuthState(dto, AuthStep.PHONE_CALL)
                } else {
                    dto.setPhoneCallValues(auth.requestId, auth.callPhone)
                    schedulePendingRetry(dto)
                }
            } else if (auth?.isWaiting == true) {
                schedulePendingRetry(dto)
            }
            // Checked separately from the branches above, so a response can update state and also
            // complete login.
            if (auth?.isSuccess == true) {
                // The registration event fires only when this screen was opened for the SIGN_UP
                // step.
                if (arguments?.getSerializable("KEY_STATE") as AuthStep? == AuthStep.SIGN_UP) {
                    UserEvents.onUserRegistered()
                }
                mainActivity?.onUserAuthorized()
                OfferCache.clearOffersOnlineParameters()
                foodSoulController.refresh(true, false)
                if (returnTarget == MenuTypeItem.BASKET) {
                    // back to the basket the login was asked from (already there, so navigateTo would leave the login on top)
                    activityListener?.setCurrentItem(MenuTypeItem.BASKET)
                } else {
                    getRouter().newRootScreen(ScreenRegistry.userScreen())
                }
            }
        }

        foodSoulController.executeRequest(command, handler)
    }

    /**
     * Clearing pendingRetry first means onStart will not repost a poll after any failure.
     * Exception types not matched below get no visible reaction.
     */
    internal fun handleAuthError(dto: AuthDto, throwable: Throwable) {
        pendingRetry = null
        if (throwable is NoInternetException) {
            showAttentionResourceFor(R.string.error_loading, builder = { addOkButton {} })
            return
        }
        if (throwable is LimitConnectionsException) {
            showAttentionResourceFor(R.string.error_limit_connections, builder = { addOkButton {} })
            return
        }
        if (throwable is InitCaptchaException) {
            authView?.showSignUp()
            getRouter().navigateBack()
            return
        }
        if (throwable is WrongSmsCodeException) {
            // With no view or no current method, the default CALL_CODE selects the call-code
            // message.
            val message = if ((authView?.authMethods?.current ?: AuthMethodTypes.CALL_CODE) == AuthMethodTypes.CALL_CODE) {
                TranslatedStrings.getString(R.string.auth_call_code_error)
            } else {
                TranslatedStrings.getString(R.string.auth_sms_code_error)
            }
            showAttentionMessageFor(message, builder = { addOkButton {} })
            return
        }
        // The fragment stays open and switches to sign-up, so the user can fill in the missing
        // fields.
        if (throwable is ClientFieldsException) {
            showAuthState(dto, AuthStep.SIGN_UP)
            return
        }
        if (throwable is ReferralCodeHaveOrdersException) {
            showAttentionResourceFor(R.string.server_error_135, builder = { addOkButton {} })
            getRouter().navigateBack()
            return
        }
        if (throwable is UpdateBirthdayException) {
            showAttentionResourceFor(R.string.server_error_138, builder = { addOkButton {} })
            getRouter().navigateBack()
            return
        }
        if (throwable is ReferralCodeNotFountException) {
            showAttentionResourceFor(R.string.server_error_139, builder = { addOkButton {} })
            getRouter().navigateBack()
            return
        }
        // This is the last branch, so it needs no return. Its dialog's OK button runs the no-op
        // action object.
        if (throwable is ReferralCodeRegistrationException) {
            showAttentionResourceFor(
                R.string.server_error_140,
                builder = { addOkButton(onClick = ReferralRegistrationDialogAction) }
            )
            getRouter().navigateBack()
        }
    }

    /**
     * Вызывает приложение для телефонного набора и начинает отсчет для следующего запроса.
     * Номер телефона для набора берется из параметра {@code dto.callPhone}.
     * @param dto авторизационные данные в виде объекта AuthDto.
     */
    internal fun dialPhone(dto: AuthDto) {
        // Without a number nothing is dialed and no poll is scheduled.
        val phone = dto.callPhone ?: return
        // The poll is scheduled before the dialer opens; if the dialer stops this fragment, onStop
        // removes the post and onStart reposts it one second after the user comes back.
        schedulePendingRetry(dto)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setData(Uri.parse("tel:$phone"))
        context.startActivity(intent)
    }

    /**
     * Открывает ссылку, содержащуюся в параметре {@code dto.link} для перехода в приложение Telegram и
     * начинает отсчет для следующего запроса.
     * @param dto авторизационные данные в виде объекта AuthDto.
     */
    internal fun openLink(dto: AuthDto) {
        val link = dto.link ?: return
        context.openUrl(link, false)
        // Unlike dialPhone, this schedules only when no poll is pending, so tapping the link again
        // does not stack requests.
        if (pendingRetry == null) {
            schedulePendingRetry(dto)
        }
    }

    internal fun schedulePendingRetry(dto: AuthDto) {
        // The lambda captures the dto, so every poll sends the values stored on it at that moment.
        val retry: () -> Unit = { requestAuth(dto) }
        pendingRetry = retry
        // pendingRetry is kept even when nothing is posted, so onStart can post it once the screen
        // is visible again.
        if (isActivityReady()) {
            handler.postDelayed(retry, 3000L)
        }
    }

    override fun onDetach() {
        super.onDetach()
        pendingRetry = null
        // Passing null removes every callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onStart() {
        super.onStart()
        // After a return to the screen, the waiting request runs after 1 second instead of the
        // usual 3.
        pendingRetry?.let { handler.postDelayed(it, 1000L) }
        started = true
    }

    override fun onStop() {
        super.onStop()
        // Posted polls are removed but pendingRetry stays set, so onStart can resume it.
        handler.removeCallbacksAndMessages(null)
        started = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new view starts with no pending poll and the attempt counter back at 1.
        pendingRetry = null
        attemptCount = 1
        val dto = arguments?.getParcelable<AuthDto?>("KEY_AUTH")
        val state = arguments?.getSerializable("KEY_STATE") as AuthStep?
        val isCaptchaEnabled = arguments?.getBoolean("KEY_IS_CAPTCHA_ENABLED") ?: true
        val current = dto?.methods?.current
        val phone = dto?.phone
        val token = dto?.captcha
        val isTelegramState = state === AuthStep.TELEGRAM
        val isTelegram = current === AuthMethodTypes.TELEGRAM
        val isPhoneCall = state === AuthStep.PHONE_CALL
        val isCallToNumber = current === AuthMethodTypes.CALL_TO_NUMBER
        val isPhoneAbsent = phone.isNullOrEmpty()
        // A phone number is required unless the step or method is Telegram or a phone call.
        if (!(isTelegramState || isTelegram || isPhoneCall || isCallToNumber)) {
            if (isPhoneAbsent) {
                getRouter().navigateBack()
                return
            }
        }
        // && binds tighter than ||, so the screen closes when the dto or step is missing, or when
        // captcha is on and there is no token.
        if (dto == null || state == null || isCaptchaEnabled && token.isNullOrEmpty()) {
            getRouter().navigateBack()
        } else {
            showAuthState(dto, state)
            val returnTarget = arguments?.getSerializable("KEY_WHERE_RETURN")
            this.returnTarget = if (returnTarget is MenuTypeItem) returnTarget else null
        }
    }

    override fun injectComponent(appComponent: AppComponent) = appComponent.inject(this)

    private fun isActivityReady(): Boolean {
        // Both this fragment and the main activity must be in the foreground for a poll to be
        // posted.
        return started && mainActivity?.isInForeground() == true
    }

    // The OK button of the referral registration error needs no further action.
    internal object ReferralRegistrationDialogAction : () -> Unit {
        override fun invoke() {}
    }
}
