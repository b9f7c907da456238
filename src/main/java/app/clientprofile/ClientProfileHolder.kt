/*
 * Builds the profile screen in code: a toolbar over a frame where a pull-to-refresh scroll of the
 * form and buttons sits under a centred progress bar. showClientData rebuilds the six form fields
 * from a Client. It keeps the name and birthday models so that save and the date picker can reach
 * their inputs in fieldsView later. The pending birthday and gender are held in fields, changed by
 * the picker and the gender spinner, and handed with the trimmed name to the save listener.
 * onConfirm and onCancel drive the progress bar; hideProgress ends both it and the
 * pull-to-refresh.
 */
package app.clientprofile

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cart.TranslatedStrings
import app.dialog.createDialogWithMessage
import app.dialog.dpToPxInt
import app.dialog.getRouter
import app.dialog.setVisibilityState
import app.dialog2.addCancelButton
import app.dialog2.addOkButton
import app.inputtype.InputType
import app.inputtype.ItemClickListener
import app.navigation.ScreenRegistry
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import app.userlist.UserListModel
import com.foodsoul.data.dto.Client
import com.foodsoul.data.dto.Gender
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.presentation.base.view.PrimaryButtonView
import com.foodsoul.presentation.base.view.base.BaseEditText
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import java.util.Calendar
import java.util.Locale
import kz.FoodSoul.AtyrauHutorok.R
import user.IUserView

/**
 * The client's profile (the `userView` of fragment_user): phone, name, date of birth, gender, bonus balance and
 * referral code; Save, Log out, Delete my data and E-mail my data hand over to the screen's listeners.
 * The date of birth can be set once: afterwards it is only shown. Pull down to load the client again.
 */
class ClientProfileHolder @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IUserView {

    /**
     * Created here instead of inflated, and added in init as the first child, above the frame.
     */
    override val toolbar: FSToolbar = FSToolbar(context)

    private val refreshLayout = SwipeRefreshLayout(context)
    private val fieldsView = TitleListView(context)
    private val saveButton = PrimaryButtonView(context)
    private val emailView = BaseEditText(context).apply {
        inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        hint = TranslatedStrings.getString(R.string.profile_email_hint)
    }
    private val sendDataButton = PrimaryButtonView(context)
    private val deleteDataButton = PrimaryButtonView(context)
    private val logoutButton = PrimaryButtonView(context)
    /**
     * Starts hidden and is shown only by onConfirm while no pull-to-refresh runs, so the two
     * indicators never show together.
     */
    private val progressView = ProgressBar(context).apply { visibility = GONE }

    /**
     * The spinner's titles, the position a pick maps back to and the ordinal used to preselect all
     * come from this array, so the declaration order of Gender decides all three.
     */
    private val genders = Gender.values()
    // The fields of the client shown last; the form is built again for each client
    private var nameModel: UserListModel? = null
    private var birthdayModel: UserListModel? = null

    /**
     * The client shown last: it decides whether the birthday can still be picked and is the
     * fallback in onClientUpdated.
     */
    private var client: Client? = null
    /**
     * These hold the values the save listener receives; showClientData resets them from the
     * client, and only the date picker and gender spinner change them afterwards.
     */
    private var birthday: String? = null
    private var gender: Gender? = null
    private var saveListener: ((String, String?, Gender?) -> Unit)? = null
    private var logoutListener: (() -> Unit)? = null
    private var deleteDataListener: (() -> Unit)? = null
    private var sendDataListener: ((String) -> Unit)? = null

    init {
        orientation = VERTICAL
        addView(toolbar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        val padding = context.dpToPxInt(16)
        val content = LinearLayout(context).apply {
            orientation = VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(fieldsView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            listOf(saveButton, emailView, sendDataButton, deleteDataButton, logoutButton).forEach {
                addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = padding })
            }
        }
        val scroll = ScrollView(context).apply { addView(content) }
        refreshLayout.addView(scroll)
        val frame = FrameLayout(context)
        frame.addView(refreshLayout, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added after refreshLayout, so the progress bar draws above the form, centred in the
        // frame.
        frame.addView(progressView, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(frame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        fieldsView.setSpinnerItemsCreator { name ->
            if (name == TextDataModelName.CLIENT_GENDER) genders.map { TranslatedStrings.getString(it.hintRes) } else null
        }
        fieldsView.setSpinnerListenerCreator { name ->
            if (name != TextDataModelName.CLIENT_GENDER) null
            else object : ItemClickListener {
                /**
                 * A position outside genders stores null instead of throwing.
                 */
                override fun onItemClick(item: String, position: Int) {
                    gender = genders.getOrNull(position)
                }
            }
        }
        fieldsView.setClickListener { name ->
            when (name) {
                // The picker opens only while the client has no stored birthday, matching the
                // CLICK input type that showClientData gives the field in that case.
                TextDataModelName.CLIENT_BIRTHDAY -> if (client?.dateOfBirth.isNullOrEmpty()) pickBirthday()
                // Tapping the balance opens the bonus reports only when they are switched on;
                // otherwise the tap does nothing.
                TextDataModelName.CLIENT_BALANCE_BONUSES ->
                    if (SettingsPreferences.isShowBonusReports()) getRouter().navigateTo(ScreenRegistry.bonusesScreen())
                else -> Unit
            }
        }

        saveButton.text = TranslatedStrings.getString(R.string.profile_save)
        sendDataButton.text = TranslatedStrings.getString(R.string.profile_send_data)
        deleteDataButton.text = TranslatedStrings.getString(R.string.profile_delete_data)
        logoutButton.text = TranslatedStrings.getString(R.string.profile_logout)
        saveButton.setOnClickListener { save() }
        // The e-mail is trimmed and handed over even when empty.
        sendDataButton.setOnClickListener { sendDataListener?.invoke(emailView.text?.toString()?.trim().orEmpty()) }
        deleteDataButton.setOnClickListener { confirmDeleteData() }
        logoutButton.setOnClickListener { logoutListener?.invoke() }
        // Fills the form at once from the stored client; with none, the fields show empty values
        // and a zero balance.
        showClientData(UserPreferences.getClient())
    }

    override fun showClientData(client: Client?) {
        // Showing a client ends any refresh or progress, whether it follows a pull, a save or
        // onClientUpdated.
        hideProgress()
        this.client = client
        // Showing a client again drops an unsaved birthday or gender choice and starts over from
        // the client's values.
        birthday = client?.dateOfBirth
        gender = client?.gender
        val phone = UserListModel(TextDataModelName.CLIENT_PHONE, fieldTitle(TextDataModelName.CLIENT_PHONE), client?.phone?.number)
        phone.setPhoneFormatId(client?.phone?.formatId)
        val name = UserListModel(
            TextDataModelName.CLIENT_NAME, fieldTitle(TextDataModelName.CLIENT_NAME), client?.name, InputType.EDIT
        )
        // The date of birth is set once: a stored one is only shown
        val birthdayField = UserListModel(
            TextDataModelName.CLIENT_BIRTHDAY, fieldTitle(TextDataModelName.CLIENT_BIRTHDAY), client?.dateOfBirth,
            if (client?.dateOfBirth.isNullOrEmpty()) InputType.CLICK else InputType.TEXT
        )
        // No text value; the choice is set after setFields by the gender's ordinal, and no item is
        // selected here when the client has none.
        val genderField = UserListModel(
            TextDataModelName.CLIENT_GENDER, fieldTitle(TextDataModelName.CLIENT_GENDER), null, InputType.SPINNER
        )
        val balance = UserListModel(
            TextDataModelName.CLIENT_BALANCE_BONUSES, fieldTitle(TextDataModelName.CLIENT_BALANCE_BONUSES),
            formatBalance(client?.balance ?: 0.0), InputType.CLICK
        )
        val referral = UserListModel(
            TextDataModelName.CLIENT_REFERRAL_CODE, fieldTitle(TextDataModelName.CLIENT_REFERRAL_CODE), client?.referralCode
        )
        nameModel = name
        birthdayModel = birthdayField
        // save and pickBirthday look up these same model objects in fieldsView.inputViews, so they
        // must be the instances passed here; the list order is the form's order.
        fieldsView.setFields(null, listOf(phone, name, birthdayField, genderField, balance, referral), this)
        client?.gender?.let { fieldsView.selectSpinnerItem(it.ordinal, TextDataModelName.CLIENT_GENDER) }
        // Both rows stay in the list and are only hidden: the referral row needs referral bonuses
        // switched on and a non-empty code.
        fieldsView.setItemVisible(SettingsPreferences.isBonusesEnabled(), TextDataModelName.CLIENT_BALANCE_BONUSES)
        fieldsView.setItemVisible(
            SettingsPreferences.isReferralBonusEnabled() && !client?.referralCode.isNullOrEmpty(),
            TextDataModelName.CLIENT_REFERRAL_CODE
        )
    }

    override fun onClientUpdated() {
        // Prefers the stored client and falls back to the one shown when storage has none.
        showClientData(UserPreferences.getClient() ?: client)
    }

    override fun hideProgress() {
        refreshLayout.isRefreshing = false
        progressView.setVisibilityState(false)
    }

    override fun setOnSaveClickListener(listener: (name: String, birthday: String?, gender: Gender?) -> Unit) {
        saveListener = listener
    }

    override fun setOnRefreshListener(listener: () -> Unit) {
        refreshLayout.setOnRefreshListener { listener() }
    }

    override fun setOnLogoutListener(listener: () -> Unit) {
        logoutListener = listener
    }

    override fun setOnDeleteDataListener(listener: () -> Unit) {
        deleteDataListener = listener
    }

    override fun setOnSendDataListener(listener: (String) -> Unit) {
        sendDataListener = listener
    }

    override fun onConfirm() {
        // During a pull the refresh spinner already shows, so the centred bar stays hidden.
        if (!refreshLayout.isRefreshing) progressView.setVisibilityState(true)
    }

    override fun onCancel() {
        hideProgress()
    }

    private fun save() {
        // Read from the live input and trimmed; a missing model or input counts as an empty name.
        val name = nameModel?.let { fieldsView.inputViews[it] }?.textValue?.trim().orEmpty()
        if (name.isEmpty()) {
            val error = TranslatedStrings.getString(R.string.auth_error_empty_name)
            // An empty name shows a dialog with only OK; the save listener is not called.
            context.createDialogWithMessage(message = error) { addOkButton {} }.show()
            return
        }
        // Birthday and gender can be null when the client had none and nothing was chosen.
        saveListener?.invoke(name, birthday, gender)
    }

    private fun confirmDeleteData() {
        context.createDialogWithMessage(message = TranslatedStrings.getString(R.string.profile_delete_data_confirm)) {
            // Deletion runs only after OK; Cancel just closes the dialog.
            addOkButton { deleteDataListener?.invoke() }
            addCancelButton {}
        }.show()
    }

    private fun pickBirthday() {
        val calendar = Calendar.getInstance()
        DatePickerDialog(context, { _, year, month, day ->
            val value = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
            birthday = value
            // The picked date is written into the field so it shows at once; save sends the held
            // birthday, not this text.
            birthdayModel?.let { fieldsView.inputViews[it] }?.setInputText(value)
        }, calendar.get(Calendar.YEAR) - BIRTHDAY_YEARS_BACK, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).apply {
            // Today is the last date that can be picked, so no birthday lies in the future.
            datePicker.maxDate = calendar.timeInMillis
        }.show()
    }

    /**
     * formatBalance worked: 150.0 gives "150", 12.5 gives "12.50".
     */
    private companion object {
        const val BIRTHDAY_YEARS_BACK = 20

        /**
         * Field titles are the translated hint strings of each field name, the same ones
         * ClientCardFragment uses.
         */
        fun fieldTitle(name: TextDataModelName): String = TranslatedStrings.getString(name.hintResId)

        // Bonuses are points, not money: whole numbers without decimals
        fun formatBalance(balance: Double): String =
            if (balance % 1.0 == 0.0) balance.toLong().toString() else String.format(Locale.US, "%.2f", balance)
    }
}
