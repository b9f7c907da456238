/*
 * Builds its whole layout in code: a toolbar, then a title, message, code field, sign-up form and
 * action button, above a centred progress spinner. The current AuthStep, the auth methods and the
 * auth data together decide every text and which parts show, and setting any of them re-renders
 * through showStep. The action button checks the step's input and copies it into the AuthDto that
 * onAuthorized supplied, then hands that dto to the observeAuth callback. onConfirm and onCancel
 * lock and unlock the button around the request. Gender and birthday are kept in fields, filled by
 * the form's spinner and the date dialog, and copied into the dto on sign-up.
 */
package com.foodsoul.presentation.feature.auth.view

import android.app.DatePickerDialog
import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import app.auth2.AuthStep
import app.auth2.AuthView
import app.cart.TextDataValidator
import app.cart.TranslatedStrings
import app.dialog.createDialogWithMessage
import app.dialog.dpToPxInt
import app.dialog.getRouter
import app.dialog.setVisibilityState
import app.dialog.toggleKeyboard
import app.dialog2.addOkButton
import app.form.AuthListModel
import app.inputtype.InputType
import app.inputtype.ItemClickListener
import app.prefs.SettingsPreferences
import app.toolbar.BackToolbarItem
import com.foodsoul.data.dto.FieldError
import com.foodsoul.data.dto.Gender
import com.foodsoul.data.dto.auth.AuthDto
import com.foodsoul.data.dto.auth.AuthMethodTypes
import com.foodsoul.data.dto.auth.AuthMethods
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.presentation.base.view.PrimaryButtonView
import com.foodsoul.presentation.base.view.base.BaseEditText
import com.foodsoul.presentation.base.view.base.BaseTextView
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import java.util.Calendar
import java.util.Locale
import kz.FoodSoul.AtyrauHutorok.R

/**
 * The confirmation of a login (root of activity_auth_code), one step at a time: the code from the SMS or call
 * (PIN), the Telegram bot (TELEGRAM), a call to the restaurant's number (PHONE_CALL), or the client's details
 * missing for signing up (SIGN_UP). The step's button fills the auth data and hands it to the screen.
 */
class AuthViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), AuthView {

    private val toolbar = FSToolbar(context)
    private val titleView = BaseTextView(context).apply { textSize = 20f }
    private val messageView = BaseTextView(context)
    /**
     * Digits only, at most eight of them.
     */
    private val codeView = BaseEditText(context).apply {
        inputType = android.text.InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(CODE_MAX_LENGTH))
        gravity = Gravity.CENTER
        textSize = 24f
    }
    private val fieldsView = TitleListView(context)
    private val actionButton = PrimaryButtonView(context)
    /**
     * Shown only between onConfirm and onCancel.
     */
    private val progressView = ProgressBar(context).apply { visibility = GONE }

    /**
     * These models are handed to setFields in this order and later serve as the keys of
     * fieldsView.inputViews when the typed values are read.
     */
    private val nameModel = AuthListModel(TextDataModelName.CLIENT_NAME, fieldTitle(TextDataModelName.CLIENT_NAME))
    /**
     * Tapped rather than typed: the form's click listener opens the date dialog for it.
     */
    private val birthdayModel = AuthListModel(
        TextDataModelName.CLIENT_BIRTHDAY, fieldTitle(TextDataModelName.CLIENT_BIRTHDAY),
        inputViewType = InputType.CLICK, required = false
    )
    private val genderModel = AuthListModel(
        TextDataModelName.CLIENT_GENDER, fieldTitle(TextDataModelName.CLIENT_GENDER),
        inputViewType = InputType.SPINNER, required = false
    )
    private val referralModel = AuthListModel(
        TextDataModelName.CLIENT_REFERRAL_CODE, fieldTitle(TextDataModelName.CLIENT_REFERRAL_CODE), required = false
    )

    private var authDto: AuthDto? = null
    private var authCallback: ((AuthDto) -> Unit)? = null
    /**
     * The birthday as yyyy-MM-dd, null until it is picked in the dialog.
     */
    private var birthday: String? = null
    /**
     * Null until a spinner item is picked.
     */
    private var gender: Gender? = null

    private var methods: AuthMethods? = null

    override val authMethods: AuthMethods?
        get() = methods

    /**
     * Assigning it re-renders the step. The initializer does not run the setter, so init calls
     * showStep itself.
     */
    override var state: AuthStep = AuthStep.PIN
        set(value) {
            field = value
            showStep()
        }

    init {
        orientation = VERTICAL
        toolbar.title = TranslatedStrings.getString(R.string.general_log_in)
        toolbar.navigationView = BackToolbarItem(context)
        toolbar.setNavigationClickListener { getRouter().navigateBack() }
        addView(toolbar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val padding = context.dpToPxInt(16)
        val content = LinearLayout(context).apply {
            orientation = VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            addView(messageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = padding })
            addView(codeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = padding })
            addView(fieldsView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            addView(actionButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = padding })
        }
        val frame = FrameLayout(context)
        frame.addView(content, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        frame.addView(progressView, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(frame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // The spinner's items are the genders' hints in values() order, so a picked position maps
        // back to the same Gender; a position outside the array gives null.
        val genders = Gender.values()
        fieldsView.setSpinnerItemsCreator { name ->
            if (name == TextDataModelName.CLIENT_GENDER) genders.map { TranslatedStrings.getString(it.hintRes) } else null
        }
        fieldsView.setSpinnerListenerCreator { name ->
            if (name != TextDataModelName.CLIENT_GENDER) null
            else object : ItemClickListener {
                override fun onItemClick(item: String, position: Int) {
                    gender = genders.getOrNull(position)
                }
            }
        }
        fieldsView.setClickListener { name -> if (name == TextDataModelName.CLIENT_BIRTHDAY) pickBirthday() }
        // Passing this view as the container lets the gender list open as wide as this whole view.
        fieldsView.setFields(null, listOf(nameModel, birthdayModel, genderModel, referralModel), this)
        actionButton.setOnClickListener { onActionClicked() }
        // Renders the initial PIN step.
        showStep()
    }

    override fun setAuthMethods(authMethods: AuthMethods?) {
        methods = authMethods
        showStep()
    }

    // callback gets the auth data each time the client confirms the step
    override fun observeAuth(callback: (AuthDto) -> Unit) {
        authCallback = callback
    }

    // The auth data that the steps show and fill
    override fun onAuthorized(authDto: AuthDto?) {
        // Until this arrives the action button does nothing, since onActionClicked needs the dto.
        this.authDto = authDto
        showStep()
    }

    override fun showPinScreen() {
        codeView.setText("")
        codeView.requestFocus()
        codeView.toggleKeyboard()
    }

    override fun showSignUp() {
        state = AuthStep.SIGN_UP
    }

    // The server found the client's details incomplete: the sign-up fields say what is missing
    override fun showFieldError(fieldError: FieldError?) {
        if (fieldError == null) return
        // Any non-null error switches to sign-up. The message is set after the state change,
        // because showStep rewrites it.
        if (state != AuthStep.SIGN_UP) state = AuthStep.SIGN_UP
        messageView.text = TranslatedStrings.getString(R.string.auth_sign_up_fields_missing)
    }

    override fun onConfirm() {
        progressView.setVisibilityState(true)
        actionButton.isEnabled = false
    }

    override fun onCancel() {
        progressView.setVisibilityState(false)
        actionButton.isEnabled = true
    }

    private fun showStep() {
        val dto = authDto
        // A code sent by call changes only the PIN message; the phone shown comes from the dto.
        val byCall = authMethods?.current == AuthMethodTypes.CALL_CODE
        titleView.text = TranslatedStrings.getString(
            when (state) {
                AuthStep.PIN -> R.string.auth_code_title
                AuthStep.TELEGRAM -> R.string.auth_telegram_title
                AuthStep.PHONE_CALL -> R.string.auth_phone_call_title
                AuthStep.SIGN_UP, AuthStep.SUCCESS -> R.string.auth_sign_up_title
            }
        )
        messageView.text = when (state) {
            // The translated template is filled with the dto's phone, or with an empty string
            // before onAuthorized.
            AuthStep.PIN -> String.format(
                TranslatedStrings.getString(if (byCall) R.string.auth_code_call_message else R.string.auth_code_sms_message),
                dto?.phone.orEmpty()
            )
            AuthStep.TELEGRAM -> TranslatedStrings.getString(R.string.auth_telegram_message)
            AuthStep.PHONE_CALL -> String.format(TranslatedStrings.getString(R.string.auth_phone_call_message), dto?.callPhone.orEmpty())
            AuthStep.SIGN_UP, AuthStep.SUCCESS -> TranslatedStrings.getString(R.string.auth_sign_up_message)
        }
        actionButton.text = TranslatedStrings.getString(
            when (state) {
                AuthStep.PIN -> R.string.auth_code_confirm
                AuthStep.TELEGRAM -> R.string.auth_telegram_open
                AuthStep.PHONE_CALL -> R.string.auth_phone_call_dial
                AuthStep.SIGN_UP, AuthStep.SUCCESS -> R.string.auth_sign_up_confirm
            }
        )
        codeView.setVisibilityState(state == AuthStep.PIN)
        fieldsView.setVisibilityState(state == AuthStep.SIGN_UP)
        // The referral row shows only while the referral bonus is on in the settings, and this is
        // checked on every render.
        fieldsView.setItemVisible(SettingsPreferences.isReferralBonusEnabled(), TextDataModelName.CLIENT_REFERRAL_CODE)
        // The SUCCESS step has no action.
        actionButton.setVisibilityState(state != AuthStep.SUCCESS)
    }

    private fun onActionClicked() {
        // Nothing happens until onAuthorized has supplied a dto.
        val dto = authDto ?: return
        when (state) {
            AuthStep.PIN -> {
                // Input that is blank counts as empty after trimming.
                val code = codeView.text?.toString()?.trim().orEmpty()
                if (code.isEmpty()) {
                    showError(TranslatedStrings.getString(R.string.auth_code_empty))
                    return
                }
                dto.code = code
            }
            AuthStep.SIGN_UP -> {
                val inputs = fieldsView.inputViews
                // Only required fields are checked. The first error's text is shown and nothing is
                // sent.
                val error = TextDataValidator().findFirstError(inputs.filterKeys { it.requiredModel() }, null)
                if (error != null) {
                    showError(error)
                    return
                }
                dto.name = inputs[nameModel]?.textValue?.trim()
                dto.birthday = birthday
                dto.gender = gender
                // An empty referral code is sent as null rather than an empty string.
                dto.referralCode = inputs[referralModel]?.textValue?.trim()?.takeIf { it.isNotEmpty() }
            }
            // These steps pass the dto on unchanged.
            AuthStep.TELEGRAM, AuthStep.PHONE_CALL, AuthStep.SUCCESS -> Unit
        }
        // The dto held from onAuthorized is changed in place and passed on at every confirm.
        authCallback?.invoke(dto)
    }

    private fun pickBirthday() {
        val calendar = Calendar.getInstance()
        // DatePickerDialog months are zero-based, hence month + 1: month 0 and day 5 give 01 and
        // 05.
        DatePickerDialog(context, { _, year, month, day ->
            val value = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
            birthday = value
            // The birthday row shows the same yyyy-MM-dd text that is sent.
            fieldsView.inputViews[birthdayModel]?.setInputText(value)
        }, calendar.get(Calendar.YEAR) - BIRTHDAY_YEARS_BACK, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).apply {
            // Dates after now cannot be picked.
            datePicker.maxDate = calendar.timeInMillis
        }.show()
    }

    private fun showError(message: String) {
        // A message dialog with a single OK button.
        context.createDialogWithMessage(message = message) { addOkButton {} }.show()
    }

    private companion object {
        const val CODE_MAX_LENGTH = 8
        const val BIRTHDAY_YEARS_BACK = 20

        /**
         * A field's title is the translated hint of its model name.
         */
        fun fieldTitle(name: TextDataModelName): String = TranslatedStrings.getString(name.hintResId)
    }
}
