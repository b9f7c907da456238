package com.foodsoul.presentation.feature.auth.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.cart.TranslatedStrings
import app.dialog.bindChildView
import app.dialog.openUrl
import app.dialog.setVisibilityState
import app.form.AuthListModel
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.ui2.CaptchaView
import app.ui2.ConfirmCallbacks
import com.foodsoul.data.dto.auth.AuthDto
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.presentation.base.view.LoginButtonView
import com.foodsoul.presentation.base.view.UnderlineTextView
import com.foodsoul.presentation.base.view.base.BaseTextView
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import kz.FoodSoul.AtyrauHutorok.R

/**
 * The login form (root of fragment_login): the phone in the chosen country's format, the referral code when
 * the referral programme is on, and the captcha when the server asks for it. Log in and Telegram hand the
 * typed values to the screen; the screen checks them and sends the request (onConfirm .. onCancel shows progress).
 */
class LoginViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ConfirmCallbacks {

    private val toolbar: FSToolbar by bindChildView(R.id.loginToolbar)
    private val bonusText: BaseTextView by bindChildView(R.id.loginBonus)
    private val fieldsContainer: FrameLayout by bindChildView(R.id.loginFields)
    private val loginButton: LoginButtonView by bindChildView(R.id.loginButton)
    private val telegramButton: LoginButtonView by bindChildView(R.id.telegram_button)
    private val privacyText: UnderlineTextView by bindChildView(R.id.loginPrivacy)
    private val progressView: View by bindChildView(R.id.loginProgressView)

    private val fieldsView = TitleListView(context)
    private val captchaView = CaptchaView(context)

    private val phoneModel = AuthListModel(TextDataModelName.CLIENT_PHONE, fieldTitle(TextDataModelName.CLIENT_PHONE))
    private val referralModel = AuthListModel(
        TextDataModelName.CLIENT_REFERRAL_CODE,
        fieldTitle(TextDataModelName.CLIENT_REFERRAL_CODE),
        required = false
    )
    private val captchaModel = AuthListModel(TextDataModelName.CLIENT_CAPTCHA, fieldTitle(TextDataModelName.CLIENT_CAPTCHA))

    private var authListener: ((AuthDto, Boolean) -> Unit)? = null
    private var flagListListener: ((String?) -> Unit)? = null
    private var captchaShown = false

    // Shows the phone field again in the phone format stored last (after one is picked from the flag list)
    var refreshPhoneNumberField: (() -> Unit)? = null
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        orientation = VERTICAL
        val fields = LinearLayout(context).apply { orientation = VERTICAL }
        fields.addView(fieldsView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        fields.addView(captchaView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        fieldsContainer.addView(fields, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        phoneModel.setPhoneFormatId(LocationPrefs.getPhoneFormatId())
        fieldsView.setFields(null, listOf(phoneModel, referralModel, captchaModel), fieldsContainer)
        fieldsView.bindTitle(phoneModel) { flagListListener?.invoke(phoneModel.phoneFormatId) }
        fieldsView.setItemVisible(SettingsPreferences.isReferralBonusEnabled(), TextDataModelName.CLIENT_REFERRAL_CODE)
        refreshPhoneNumberField = {
            phoneModel.setPhoneFormatId(LocationPrefs.getPhoneFormatId())
            fieldsView.replaceInputView(phoneModel, null)
            fieldsView.bindTitle(phoneModel) { flagListListener?.invoke(phoneModel.phoneFormatId) }
            fieldsView.refreshInput(phoneModel)
        }

        captchaView.bindRefreshClick()
        captchaView.refreshClickListener = { fieldsView.inputViews[captchaModel]?.clearInput() }
        hideCaptcha()

        toolbar.title = TranslatedStrings.getString(R.string.general_log_in)
        bonusText.text = TranslatedStrings.getString(R.string.login_bonus_text)
        bonusText.setVisibilityState(SettingsPreferences.isBonusesEnabled())
        loginButton.text = TranslatedStrings.getString(R.string.general_log_in)
        telegramButton.text = TranslatedStrings.getString(R.string.login_telegram)
        privacyText.text = TranslatedStrings.getString(R.string.politic_privacy_read)
        privacyText.setOnClickListener { context.openUrl(LocationPrefs.getDocumentsUrl(), true) }
        loginButton.setOnClickListener { submit(false) }
        telegramButton.setOnClickListener { submit(true) }
    }

    // The typed values go to listener, with true when the client chose Telegram
    fun onAuth(listener: (AuthDto, Boolean) -> Unit) {
        authListener = listener
    }

    // A tap on the flag of the phone field: listener gets the id of the phone format shown
    fun setFlagListListener(listener: (String?) -> Unit) {
        flagListListener = listener
    }

    fun isCaptchaShown(): Boolean = captchaShown

    fun showCaptcha() {
        captchaShown = true
        captchaView.setVisibilityState(true)
        fieldsView.setItemVisible(true, TextDataModelName.CLIENT_CAPTCHA)
        resetCaptcha()
    }

    // A new picture, and the code typed for the old one dropped
    fun resetCaptcha() {
        fieldsView.inputViews[captchaModel]?.clearInput()
        captchaView.loadCaptcha()
    }

    fun hideCaptcha() {
        captchaShown = false
        fieldsView.inputViews[captchaModel]?.clearInput()
        captchaView.setVisibilityState(false)
        fieldsView.setItemVisible(false, TextDataModelName.CLIENT_CAPTCHA)
    }

    override fun onConfirm() {
        progressView.setVisibilityState(true)
    }

    override fun onCancel() {
        progressView.setVisibilityState(false)
    }

    private fun submit(byTelegram: Boolean) {
        val inputs = fieldsView.inputViews
        // A phone with empty slots of its mask left is no phone
        val phone = inputs[phoneModel]?.textValue?.trim()
            ?.takeIf { text -> text.any { it.isDigit() } && !text.contains('_') }
        val dto = AuthDto(
            phone = phone,
            captcha = if (captchaShown) inputs[captchaModel]?.textValue?.trim() else null,
            referralCode = inputs[referralModel]?.textValue?.trim()?.takeIf {
                it.isNotEmpty() && SettingsPreferences.isReferralBonusEnabled()
            }
        )
        authListener?.invoke(dto, byTelegram)
    }

    private companion object {
        fun fieldTitle(name: TextDataModelName): String = TranslatedStrings.getString(name.hintResId)
    }
}
