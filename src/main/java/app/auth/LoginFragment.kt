/*
 * Runs the sign-in screen: the login view hands in an AuthDto, the phone is checked, an
 * AuthCommand is sent, and the response either opens the code-entry screen at the matching
 * AuthStep or goes back. Each failure type gets its own dialog, shows or resets the captcha, or
 * triggers one retry with a cleared session id. The binding is only valid between onCreateView and
 * onDestroyView. returnTo is read from the arguments in onViewCreated and passed on unchanged to
 * the code screen.
 */
package app.auth

import app.dialog.showAttentionResourceFor
import app.dialog.showAttentionMessageFor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dialog2.DialogBuilder
import app.dialog2.addCancelButton
import app.auth2.AuthStep
import app.base.ToolbarFragment
import app.callbacks.ResultHandler
import app.cart.AuthRequestBuilder
import api.command.AuthCommand
import app.di.AppComponent
import app.errors.ErrorHandler
import app.cart.TranslatedStrings
import app.dialog.showChildSelectDialog
import app.navigation.ScreenRegistry
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import app.ui.attachKeyboardUtil
import app.viewbinding.LoginFragmentBinding
import com.foodsoul.data.dto.FieldError
import com.foodsoul.data.dto.auth.AuthDto
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.locations.PhoneFormat
import com.foodsoul.data.ws.response.AuthResponse
import com.foodsoul.domain.exception.ClientFieldsException
import com.foodsoul.domain.exception.DeviceBlockedException
import com.foodsoul.domain.exception.InitCaptchaException
import com.foodsoul.domain.exception.LimitConnectionsException
import com.foodsoul.domain.exception.LimitIntervalException
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.domain.exception.ReferralCodeHaveOrdersException
import com.foodsoul.domain.exception.ReferralCodeNotFountException
import com.foodsoul.domain.exception.ReferralCodeRegistrationException
import com.foodsoul.domain.exception.SessionException
import com.foodsoul.domain.exception.WrongCaptchaException
import kz.FoodSoul.AtyrauHutorok.R
import app.dialog.getRouter

class LoginFragment : ToolbarFragment() {

    /**
     * Backing field for the binding getter; set in onCreateView and nulled in onDestroyView, so
     * the getter throws outside that window.
     */
    private var _binding: LoginFragmentBinding? = null
    /**
     * Set once a SessionException has triggered a retry and never reset here, so only the first
     * session error in this fragment instance leads to a retry.
     */
    private var sessionRetried = false
    /**
     * Taken from the arguments written by newInstance and forwarded untouched to every code-entry
     * screen opened from here.
     */
    private var returnTo: MenuTypeItem? = null

    /**
     * Orders formats by translated country name; compareBy places formats whose name is null
     * before all named ones.
     */
    private val phoneCountryComparator: Comparator<PhoneFormat> =
            compareBy { it.country?.countryTransName() }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = LoginFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The binding is dropped after super so the fragment keeps no views once the view hierarchy is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        attachKeyboardUtil()
        setupToolbar(binding.toolbar)
        // The login view calls submitAuth with its filled AuthDto and the skip-phone-check flag it
        // decided on.
        binding.loginView.onAuth(this::submitAuth)

        binding.loginView.setFlagListListener(this::showPhoneFormatPicker)

        // Null when newInstance got a null returnTo, because the key is then never written; the
        // type check also discards a value of any other type.
        val where = arguments?.getSerializable("EXTRA_WHERE_RETURN")
        returnTo = if (where is MenuTypeItem) where else null
    }

    /**
     * True when the check is skipped or the phone is non-empty. For example, phone "" with
     * skipPhoneCheck false shows the dialog and returns false, so submitAuth sends nothing.
     */
    private fun validatePhone(dto: AuthDto, skipPhoneCheck: Boolean): Boolean {
        if (skipPhoneCheck || !dto.phone.isNullOrEmpty()) return true
        showAttentionResourceFor(
            R.string.error_incorrect_phone,
            builder = PhoneErrorDialog
        )
        return false
    }

    /**
     * Branches on the runtime type of the failure. A null throwable reaches else, where let skips
     * the generic handler, so nothing is shown.
     */
    private fun handleAuthError(dto: AuthDto, throwable: Throwable?, skipPhoneCheck: Boolean) {
        when (throwable) {
            is DeviceBlockedException -> {
                val text = String.format(
                    TranslatedStrings.getString(R.string.error_user_blocked),
                    throwable.userId
                )
                showAttentionMessageFor(text, builder = BlockedDeviceDialog)
            }
            is NoInternetException -> {
                showAttentionResourceFor(R.string.error_loading, builder = NoInternetDialog)
            }
            is LimitConnectionsException -> {
                showAttentionResourceFor(R.string.error_limit_connections, builder = ConnectionLimitDialog)
            }
            is ClientFieldsException -> {
                // Field errors from the server are not shown here; they open the code screen in
                // the SIGN_UP step carrying the FieldError.
                openAuthCodeScreen(dto, throwable.fieldError, AuthStep.SIGN_UP)
            }
            is InitCaptchaException, is WrongCaptchaException -> {
                // The first captcha error only reveals the captcha. Once it is visible, another
                // error clears it and shows a dialog, so the user must solve it again.
                if (binding.loginView.isCaptchaShown()) {
                    binding.loginView.resetCaptcha()
                    showAttentionResourceFor(R.string.general_error_captcha, builder = CaptchaErrorDialog)
                } else {
                    binding.loginView.showCaptcha()
                }
            }
            is SessionException -> {
                // Retry only once with a fresh session
                if (!sessionRetried) {
                    // Set before retrying so that a second session error from the retried request
                    // does not start another retry.
                    sessionRetried = true
                    retryAfterSession(dto, skipPhoneCheck)
                }
            }
            is ReferralCodeNotFountException -> {
                showAttentionResourceFor(R.string.auth_error_referral_code, builder = ReferralNotFoundDialog)
            }
            is ReferralCodeHaveOrdersException -> {
                showAttentionResourceFor(R.string.auth_error_referral_code_registration, builder = ReferralOrdersDialog)
            }
            is ReferralCodeRegistrationException -> {
                showAttentionResourceFor(R.string.auth_error_referral_code_already_use_registration, builder = ReferralUsedDialog)
            }
            is LimitIntervalException -> {
                // Shows the message carried by the exception itself rather than a resource string.
                showAttentionMessageFor(throwable.message, builder = IntervalLimitDialog)
            }
            else -> throwable?.let { ErrorHandler().handleError(it) }
        }
    }

    private fun submitAuth(dto: AuthDto, skipPhoneCheck: Boolean) {
        if (!validatePhone(dto, skipPhoneCheck)) return

        val params = AuthRequestBuilder.buildAuthParams(dto)
        val command = AuthCommand(skipPhoneCheck, params)
        val callback = ResultHandler<AuthResponse>().apply {
            progressView = binding.loginView
            onError = { throwable -> handleAuthError(dto, throwable, skipPhoneCheck) }
            onSuccess = { result ->
                val authDto = result.auth
                dto.methods = authDto?.methods

                when {
                    // Checks run in order, so SMS or call codes win over Telegram, and Telegram
                    // wins over call-to-number when several flags are true. A null auth block
                    // falls through to navigateBack.
                    authDto?.isSmsCode == true || authDto?.isCallCode == true -> {
                        openAuthCodeScreen(dto, null, AuthStep.PIN)
                    }
                    authDto?.isTelegram == true -> {
                        // Request id and link are stored on the dto before navigating, so the code
                        // screen receives them inside the same object.
                        dto.setTelegramValues(authDto.requestId, authDto.link)
                        openAuthCodeScreen(dto, null, AuthStep.TELEGRAM)
                    }
                    authDto?.isCallToNumber == true -> {
                        dto.setPhoneCallValues(authDto.requestId, authDto.callPhone)
                        openAuthCodeScreen(dto, null, AuthStep.PHONE_CALL)
                    }
                    else -> getRouter().navigateBack()
                }
            }
        }
        // The callback, not this method, decides what follows; errors come back through
        // handleAuthError with the same dto and flag.
        foodSoulController.execute(command, callback)
    }

    /**
     * Clearing the saved session id first makes the resubmitted request start without the old
     * session; the original dto and flag are reused as they were.
     */
    private fun retryAfterSession(dto: AuthDto, skipPhoneCheck: Boolean) {
        UserPreferences.saveSessionId(null)
        submitAuth(dto, skipPhoneCheck)
    }

    /**
     * With no stored phone formats the picker is not shown at all. selection stays null when
     * phoneId is null or matches no format.
     */
    private fun showPhoneFormatPicker(phoneId: String?) {
        val list = LocationPrefs.getPhoneFormats() ?: return

        val phoneCountries = list.sortedWith(phoneCountryComparator)
        val selection = phoneCountries.firstOrNull { item -> item.id == phoneId }

        // After a pick, the chosen id (possibly null) is saved, and the login view's refresh
        // callback runs only if one is set.
        showChildSelectDialog(phoneCountries, selection, app.auth.PhoneNameFunction) { format ->
            LocationPrefs.setPhoneFormatId(format?.id)
            binding.loginView.refreshPhoneNumberField?.invoke()
        }
    }

    /**
     * Non-null assertion throws if used before onCreateView or after onDestroyView.
     */
    private val binding: LoginFragmentBinding
        get() = _binding!!

    private fun openAuthCodeScreen(dto: AuthDto, fieldError: FieldError?, authStep: AuthStep) {
        // Captcha visibility is read before hideCaptcha so the code screen learns whether a
        // captcha was in use.
        val needCaptcha = binding.loginView.isCaptchaShown()
        getRouter().navigateTo(
            ScreenRegistry.authCodeScreen(dto, fieldError, authStep, needCaptcha, returnTo),
            false
        )
        // Hidden after navigating so the captcha does not remain visible on this screen.
        binding.loginView.hideCaptcha()
    }

    companion object {
        /**
         * The key is written only for a non-null returnTo; onViewCreated then reads null.
         */
        fun newInstance(returnTo: MenuTypeItem?): LoginFragment {
            val args = Bundle().apply {
                returnTo?.let { putSerializable("EXTRA_WHERE_RETURN", it) }
            }
            return LoginFragment().apply { arguments = args }
        }

        /**
         * Each dialog object below adds a single cancel button with an empty action and nothing
         * else; they differ only in which error uses them.
         */
        private object PhoneErrorDialog : (DialogBuilder) -> Unit {
            override fun invoke(showDialog: DialogBuilder) {
                showDialog.addCancelButton {}
            }
        }

        private object BlockedDeviceDialog : (DialogBuilder) -> Unit {
            override fun invoke(showDialog: DialogBuilder) {
                showDialog.addCancelButton {}
            }
        }

        private object NoInternetDialog : (DialogBuilder) -> Unit {
            override fun invoke(showDialog: DialogBuilder) {
                showDialog.addCancelButton {}
            }
        }

        private object ConnectionLimitDialog : (DialogBuilder) -> Unit {
            override fun invoke(showDialog: DialogBuilder) {
                showDialog.addCancelButton {}
            }
        }

        private object CaptchaErrorDialog : (DialogBuilder) -> Unit {
            override fun invoke(showDialog: DialogBuilder) {
                showDialog.addCancelButton {}
            }
        }

        private object ReferralNotFoundDialog : (DialogBuilder) -> Unit {
            override fun invoke(showDialog: DialogBuilder) {
                showDialog.addCancelButton {}
            }
        }

        private object ReferralOrdersDialog : (DialogBuilder) -> Unit {
            override fun invoke(showDialog: DialogBuilder) {
                showDialog.addCancelButton {}
            }
        }

        private object ReferralUsedDialog : (DialogBuilder) -> Unit {
            override fun invoke(showDialog: DialogBuilder) {
                showDialog.addCancelButton {}
            }
        }

        private object IntervalLimitDialog : (DialogBuilder) -> Unit {
            override fun invoke(showDialog: DialogBuilder) {
                showDialog.addCancelButton {}
            }
        }

        /**
         * Label shown in the phone format picker; it uses the same translated name that
         * phoneCountryComparator sorts by.
         */
        private object PhoneNameFunction : (PhoneFormat?) -> String? {
            override fun invoke(param: PhoneFormat?): String? {
                return param?.country?.countryTransName()
            }
        }
    }
}
