/*
 * Validates form input fields and maps each field's model name to an error message, icon, keyboard
 * input type, autofill hint and multiline flag. It also moves values between `InputField`s and a
 * `User` in both directions. Validation runs through `findFirstError` or
 * `findFirstErrorWithPhone`, which pass each map entry to `validateValue` and stop at the first
 * message. `fillDefaultValues` fills fields from the `User`, falling back to the stored client for
 * sender name and phone. `applyValuesToUser` writes field text back, and the phone-format getters
 * pick the format id that belongs to whichever number ends up shown.
 */
package app.cart

import android.os.Build
import android.text.InputType
import android.util.Patterns
import android.view.View
import app.dialog.ActivityFieldNames
import app.model.FormFieldModel
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import app.ui2.InputField
import com.foodsoul.data.dto.TextData
import com.foodsoul.data.dto.TextDataType
import com.foodsoul.data.dto.User
import com.foodsoul.data.dto.textdata.TextDataModelName
import java.util.Locale
import java.util.regex.Pattern
import kz.FoodSoul.AtyrauHutorok.R

/**
 * Holds no fields of its own; every piece of state it reads comes from the arguments or from the
 * preference singletons.
 */
class TextDataValidator {

    /**
     * Returns a message or null. Checks run in a fixed order (blank, then sender email, then phone
     * pattern), so a blank field always reports the blank-field message. For example, a required
     * SENDER_PHONE_NUMBER holding "   " trims to empty and yields error_incorrect_sender_phone
     * without ever reaching the pattern.
     */
    private fun validateValue(model: FormFieldModel, field: InputField, phonePattern: String?): String? {
        when {

            // A recipient phone that is not required is checked only once something has been
            // typed, so leaving it empty passes. Any other field that is not required always
            // passes.
            model.requiredModel() || (model.modelName == TextDataModelName.RECIPIENT_PHONE_NUMBER && field.textValue.isNotEmpty()) -> {
                val textValue = field.textValue
                return when {
                    // Whitespace-only input counts as empty here, but the pattern check below
                    // receives the untrimmed text.
                    textValue.trim().isEmpty() -> getEmptyFieldError(model.modelName)

                    isInvalidSenderEmail(model, textValue) -> TranslatedStrings.getString(R.string.error_incorrect_email)

                    // A pattern mismatch reuses the per-field message. The phone names map to
                    // "incorrect phone" strings, so one message covers both empty and malformed
                    // numbers.
                    isPatternMismatch(model.modelName, textValue, phonePattern) -> getEmptyFieldError(model.modelName)

                    else -> null
                }
            }
        }
        return null
    }

    /**
     * Only SENDER_EMAIL is matched against Android's `Patterns.EMAIL_ADDRESS`, and the whole value
     * must match. Other email-typed names skip this check.
     */
    private fun isInvalidSenderEmail(model: FormFieldModel, value: String) =
        model.modelName == TextDataModelName.SENDER_EMAIL && !Patterns.EMAIL_ADDRESS.matcher(value).matches()


    /**
     * Maps a model name to a string resource and translates it. Names not listed fall back to the
     * hint resource carried by the model name, so the user sees that field's hint text as the
     * error.
     */
    private fun getEmptyFieldError(name: TextDataModelName) = TranslatedStrings.getString(
        when (name) {
            TextDataModelName.SENDER_NAME -> R.string.error_empty_sender_name
            TextDataModelName.SENDER_PHONE_NUMBER -> R.string.error_incorrect_sender_phone
            TextDataModelName.SENDER_EMAIL -> R.string.error_empty_sender_email
            TextDataModelName.RECIPIENT_NAME -> R.string.error_empty_recipient_name
            TextDataModelName.RECIPIENT_PHONE_NUMBER -> R.string.error_incorrect_recipient_phone
            TextDataModelName.CLIENT_GENDER -> R.string.auth_error_empty_gender
            TextDataModelName.CLIENT_CAPTCHA -> R.string.auth_error_captcha
            TextDataModelName.CANDIDATE_GENDER -> R.string.auth_error_empty_gender
            TextDataModelName.CLIENT_NAME -> R.string.auth_error_empty_name
            TextDataModelName.CLIENT_PHONE -> R.string.error_incorrect_phone
            TextDataModelName.CANDIDATE_PHONE -> R.string.new_candidate_error_phone
            TextDataModelName.CANDIDATE_NAME -> R.string.new_candidate_error_name
            TextDataModelName.CANDIDATE_EDUCATION -> R.string.new_candidate_error_education
            TextDataModelName.CLIENT_BIRTHDAY -> R.string.auth_error_birthday
            TextDataModelName.CANDIDATE_BIRTHDAY -> R.string.auth_error_birthday
            TextDataModelName.GREETING_CARD -> R.string.error_empty_greeting_card
            TextDataModelName.STREET -> R.string.error_empty_street
            TextDataModelName.HOME -> R.string.error_empty_home
            TextDataModelName.HOUSING -> R.string.error_empty_housing
            TextDataModelName.ENTRANCE -> R.string.error_empty_entrance
            TextDataModelName.ENTRANCE_CODE -> R.string.error_empty_entrance_code
            TextDataModelName.FLOOR -> R.string.error_empty_floor
            TextDataModelName.APARTMENT -> R.string.error_empty_apartment
            TextDataModelName.CHANGE -> R.string.error_empty_change
            TextDataModelName.ZIP_CODE -> R.string.error_empty_zip_code
            TextDataModelName.DISCOUNT -> R.string.error_empty_discount
            TextDataModelName.PERSONS -> R.string.error_empty_persons
            TextDataModelName.COMMENT -> R.string.error_empty_comment
            TextDataModelName.SELECT_LOCATION -> R.string.error_empty_delivery_to
            TextDataModelName.SELECT_ADDRESS -> R.string.error_empty_delivery_to
            TextDataModelName.PAYMENT_TYPE -> R.string.error_empty_payment_type
            else -> name.hintResId

        }
    )

    /**
     * Validates all fields against one phone pattern and returns the first error in the map's
     * iteration order. That order decides which message is shown when several fields fail. Returns
     * null for an empty map or when every field passes.
     */
    fun findFirstError(currValues: Map<FormFieldModel, InputField>, phonePattern: String?): String? {
        for (entry in currValues) {
            val errMsg = validateValue(entry.key, entry.value, phonePattern)
            if (errMsg != null) {
                return errMsg
            }
        }
        return null
    }

    /**
     * A null value counts as a mismatch whatever the name. Only the three phone names are matched,
     * and only when the pattern is non-null and non-empty; `matches()` needs the whole string to
     * fit. For example, pattern "\\d{10}" with "12345" gives true, while the same input under
     * STREET gives false. The pattern is compiled on every call, and malformed regex text throws
     * `PatternSyntaxException`.
     */
    fun isPatternMismatch(
        name: TextDataModelName?,
        value: String?,
        pattern: String?,
    ) = value == null || (
            (name == TextDataModelName.SENDER_PHONE_NUMBER || name == TextDataModelName.RECIPIENT_PHONE_NUMBER || name == TextDataModelName.CLIENT_PHONE)
                && !pattern.isNullOrEmpty() && !Pattern.compile(pattern).matcher(value).matches()
            )

    /**
     * Same loop as `findFirstError`, except that the recipient phone is checked against its own
     * pattern.
     */
    fun findFirstErrorWithPhone(
        currValues: Map<FormFieldModel, InputField>,
        phonePattern: String?,
        recipientPhonePattern: String?,
    ): String? {
        for (entry in currValues) {
            // Only the recipient phone gets `recipientPhonePattern`; sender and client phones use
            // `phonePattern`.
            val errMsg = if (entry.key.modelName == TextDataModelName.RECIPIENT_PHONE_NUMBER)
                validateValue(entry.key, entry.value, recipientPhonePattern)
            else
                validateValue(entry.key, entry.value, phonePattern)
            if (errMsg != null) {
                return errMsg
            }
        }
        return null
    }


    /**
     * When the user has no stored recipient phone, returns the location's default format id.
     * Otherwise returns the id saved alongside that number.
     */
    fun getRecipientPhoneFormatId(user: User): String? {
        return user.getData(TextDataModelName.RECIPIENT_PHONE_NUMBER).let {
            if (it.isNullOrEmpty())
                LocationPrefs.instance.getPhoneFormatId()
            else
                user.recipientPhoneFormatId
        }
    }

    /**
     * Resolves the format id in three tiers so that it matches the number `fillDefaultValues`
     * displays. The user's own sender phone uses `senderPhoneFormatId`. Failing that, the stored
     * client's phone uses its `formatId`. Failing that, the location's default is used.
     */
    fun getSenderPhoneFormatId(user: User): String? {
        return user.getData(TextDataModelName.SENDER_PHONE_NUMBER).let {
            if (it.isNullOrEmpty()) {
                // `getClient()` is read twice, so both reads must see the same client for the
                // number and its format id to agree.
                if (UserPreferences.getClient()?.phone?.number.isNullOrEmpty())
                    LocationPrefs.instance.getPhoneFormatId()
                else
                    UserPreferences.getClient()?.phone?.formatId
            } else
                user.senderPhoneFormatId
        }
    }

    /**
     * Gives an autofill hint for the field. The declared data type wins, and the name-based
     * mapping applies only when the type is neither EMAIL nor PHONE.
     */
    fun getAutofillHint(model: FormFieldModel): String? {
        // The `View.AUTOFILL_HINT_*` constants exist from API 26; below that this returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return when (model.textDataType()) {
                TextDataType.EMAIL -> View.AUTOFILL_HINT_EMAIL_ADDRESS
                TextDataType.PHONE -> View.AUTOFILL_HINT_PHONE
                else -> when (model.modelName) {
                    TextDataModelName.SENDER_NAME -> View.AUTOFILL_HINT_NAME
                    TextDataModelName.SENDER_EMAIL -> View.AUTOFILL_HINT_EMAIL_ADDRESS
                    TextDataModelName.SENDER_PHONE_NUMBER -> View.AUTOFILL_HINT_PHONE
                    TextDataModelName.RECIPIENT_NAME -> View.AUTOFILL_HINT_NAME
                    TextDataModelName.RECIPIENT_PHONE_NUMBER -> View.AUTOFILL_HINT_PHONE
                    else -> null
                }
            }
        }
        return null
    }


    /**
     * Picks the drawable shown beside a field. Names not listed get `ic_mappin`, so adding a new
     * model name without an entry here shows that icon.
     */
    fun getIconResId(textData: TextDataModelName): Int {
        return when (textData) {
            TextDataModelName.SENDER_NAME, TextDataModelName.RECIPIENT_NAME -> R.drawable.ic_name
            TextDataModelName.SENDER_PHONE_NUMBER, TextDataModelName.RECIPIENT_PHONE_NUMBER -> R.drawable.ic_telephone
            TextDataModelName.GREETING_CARD -> R.drawable.ic_postcard
            TextDataModelName.COMMENT -> R.drawable.ic_comment
            TextDataModelName.DISCOUNT -> R.drawable.ic_credit_card
            TextDataModelName.ADDRESS_NAME -> R.drawable.ic_name
            TextDataModelName.FLOOR -> R.drawable.ic_floor
            TextDataModelName.APARTMENT -> R.drawable.ic_apartment
            TextDataModelName.PERSONS -> R.drawable.ic_person
            TextDataModelName.CHANGE -> R.drawable.ic_change
            TextDataModelName.NOT_CALL_BACK -> R.drawable.ic_telephone
            TextDataModelName.COUNTRY -> R.drawable.ic_country
            TextDataModelName.CITY -> R.drawable.ic_city
            TextDataModelName.SENDER_EMAIL -> R.drawable.ic_email
            TextDataModelName.PAYMENT_TYPE -> R.drawable.ic_wallet
            TextDataModelName.SELECT_LOCATION -> R.drawable.ic_map
            TextDataModelName.CLIENT_NAME -> R.drawable.ic_name
            TextDataModelName.CLIENT_PHONE -> R.drawable.ic_telephone
            TextDataModelName.CLIENT_GENDER -> R.drawable.ic_heterosexual_symbols
            TextDataModelName.CLIENT_BIRTHDAY -> R.drawable.ic_calendar
            TextDataModelName.CLIENT_BALANCE_BONUSES -> R.drawable.ic_bonuses
            TextDataModelName.CLIENT_CARD -> R.drawable.ic_credit_card
            TextDataModelName.CLIENT_REFERRAL_CODE -> R.drawable.ic_handshake
            TextDataModelName.CLIENT_CAPTCHA -> R.drawable.ic_vacancy_title
            TextDataModelName.ENTRANCE_CODE -> R.drawable.ic_code
            TextDataModelName.CANDIDATE_NAME -> R.drawable.ic_name
            TextDataModelName.CANDIDATE_EMAIL -> R.drawable.ic_email
            TextDataModelName.CANDIDATE_PHONE -> R.drawable.ic_telephone
            TextDataModelName.CANDIDATE_MESSAGE -> R.drawable.ic_comment
            TextDataModelName.CANDIDATE_BIRTHDAY -> R.drawable.ic_calendar
            TextDataModelName.CANDIDATE_GENDER -> R.drawable.ic_heterosexual_symbols
            TextDataModelName.PRE_ORDER_PREPARE_FOR -> R.drawable.ic_calendar
            TextDataModelName.PRE_ORDER_DELIVER_TO -> R.drawable.ic_calendar
            TextDataModelName.ORDER_NUMBER -> R.drawable.ic_number
            // This icon is resolved at call time from the current `activityField` setting, so it
            // changes with that setting.
            TextDataModelName.ORDER_STATUS -> ActivityFieldNames.getIconRes(SettingsPreferences.activityField)
            TextDataModelName.ORDER_TIME -> R.drawable.ic_calendar
            TextDataModelName.SELECT_ADDRESS -> R.drawable.ic_house
            TextDataModelName.ADDRESS_DISTRICT -> R.drawable.ic_map
            TextDataModelName.PICKUP -> R.drawable.ic_map
            TextDataModelName.CONTACTLESS_SERVICE -> R.drawable.ic_contactless_service
            TextDataModelName.CUTLERY -> R.drawable.ic_cutlery
            TextDataModelName.ORDER_TOTAL -> R.drawable.ic_wallet
            TextDataModelName.ORDER_DISCOUNT -> R.drawable.ic_discount
            TextDataModelName.ORDER_DISCOUNT_PICKUP -> R.drawable.ic_discount
            TextDataModelName.ORDER_OFFERS -> R.drawable.ic_discount
            TextDataModelName.ORDER_DELIVERY_PRICE -> R.drawable.ic_truck_filled
            TextDataModelName.ORDER_BONUSES_ACCRUAL -> R.drawable.ic_bonuses
            TextDataModelName.ORDER_BONUSES_WITHDRAW -> R.drawable.ic_bonuses
            TextDataModelName.ORDER_HISTORY_PAYMENT_TYPE -> R.drawable.ic_payment_method
            TextDataModelName.ORDER_HISTORY_PAY_STATUS -> R.drawable.ic_prepayment_vertical
            TextDataModelName.CLIENT_ADDRESSES -> R.drawable.ic_house
            TextDataModelName.CLIENT_USER_ID -> R.drawable.ic_identification
            TextDataModelName.SETTINGS_THEME -> R.drawable.ic_theme
            TextDataModelName.VACANCY_NAME -> R.drawable.ic_vacancy_title
            TextDataModelName.VACANCY_DESCRIPTION -> R.drawable.ic_vacancy_description
            TextDataModelName.VACANCY_CAUSE -> R.drawable.ic_vacancy_cause
            TextDataModelName.VACANCY_REQUIREMENTS -> R.drawable.ic_vacancy_requirements
            TextDataModelName.VACANCY_DUTIES -> R.drawable.ic_vacancy_duties
            TextDataModelName.VACANCY_CONDITIONS -> R.drawable.ic_vacancy_conditions
            TextDataModelName.VACANCY_SALARY -> R.drawable.ic_bonuses
            TextDataModelName.VACANCY_COUNT -> R.drawable.ic_person
            TextDataModelName.CANDIDATE_EDUCATION -> R.drawable.ic_vacancy_education
            TextDataModelName.DEVELOPER_SYSTEM_SETTINGS -> R.drawable.ic_settings
            TextDataModelName.DEVELOPER_SETTINGS_ID_CHAIN -> R.drawable.ic_code
            TextDataModelName.DEVELOPER_SETTINGS_THEME -> R.drawable.ic_brush
            TextDataModelName.DEVELOPER_SETTINGS_ID_COUNTRY -> R.drawable.ic_country
            TextDataModelName.DEVELOPER_SETTINGS_APP_TYPE -> R.drawable.ic_flower_coffee
            TextDataModelName.DEVELOPER_SETTINGS_REGISTRATION_CODE -> R.drawable.ic_vacancy_conditions
            TextDataModelName.DEVELOPER_TEST_SERVER -> R.drawable.ic_vacancy_title
            TextDataModelName.DEVELOPER_SETTINGS_OFFERS_MENU -> R.drawable.ic_discount
            TextDataModelName.DEVELOPER_SETTINGS_OFFERS_TITLES -> R.drawable.ic_discount
            TextDataModelName.DEVELOPER_SETTINGS_TEMPLATE,
            TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_BOLD_ICONS_TITLES,
            TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_BOLD_ICONS_TITLES,
            TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_SHOW_TITLES,
            TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES,
            TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND,
            TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR,
            TextDataModelName.DEVELOPER_SETTINGS_IMAGE_RATIO,
            TextDataModelName.DEVELOPER_SETTINGS_ITEMS_IN_TWO_COLUMNS,
            TextDataModelName.DEVELOPER_SETTINGS_HORIZONTAL_CATEGORIES -> R.drawable.ic_template
            else -> R.drawable.ic_mappin
        }
    }

    /**
     * Returns `InputType` bit flags for the field's keyboard. A declared EMAIL, PHONE, INTEGER or
     * STRING type returns immediately; only other types reach the name-based mapping.
     */
    fun getInputType(model: FormFieldModel): Int {
        when (model.textDataType()) {
            TextDataType.EMAIL -> return InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            TextDataType.PHONE -> return InputType.TYPE_CLASS_PHONE
            TextDataType.INTEGER -> return InputType.TYPE_CLASS_NUMBER
            TextDataType.STRING -> return InputType.TYPE_CLASS_TEXT
            else -> {}
        }
        // Flags are combined with `or`, a text class plus its variation or flags. For example,
        // GREETING_CARD becomes a capitalised, multi-line text field.
        return when (model.modelName) {
            TextDataModelName.SENDER_NAME -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            TextDataModelName.RECIPIENT_NAME -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            TextDataModelName.SENDER_EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            TextDataModelName.GREETING_CARD -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            TextDataModelName.SENDER_PHONE_NUMBER -> InputType.TYPE_CLASS_PHONE
            TextDataModelName.ENTRANCE -> InputType.TYPE_CLASS_NUMBER
            TextDataModelName.ENTRANCE_CODE -> InputType.TYPE_CLASS_TEXT
            TextDataModelName.FLOOR -> InputType.TYPE_CLASS_NUMBER
            TextDataModelName.APARTMENT -> InputType.TYPE_CLASS_NUMBER
            TextDataModelName.PERSONS -> InputType.TYPE_CLASS_NUMBER
            TextDataModelName.CHANGE -> InputType.TYPE_CLASS_NUMBER
            TextDataModelName.CANDIDATE_NAME -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            TextDataModelName.CANDIDATE_PHONE -> InputType.TYPE_CLASS_PHONE
            TextDataModelName.CANDIDATE_MESSAGE -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            TextDataModelName.CANDIDATE_EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            TextDataModelName.COMMENT -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            TextDataModelName.STREET,
            TextDataModelName.ADDRESS_LINE_1,
            TextDataModelName.ADDRESS_LINE_2
            ->
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            TextDataModelName.CLIENT_PHONE -> InputType.TYPE_CLASS_PHONE
            TextDataModelName.RECIPIENT_PHONE_NUMBER -> InputType.TYPE_CLASS_PHONE
            TextDataModelName.ZIP_CODE -> InputType.TYPE_CLASS_NUMBER
            TextDataModelName.DEVELOPER_SETTINGS_ID_CHAIN -> InputType.TYPE_CLASS_NUMBER
            TextDataModelName.CLIENT_BIRTHDAY -> InputType.TYPE_CLASS_NUMBER
            else -> InputType.TYPE_CLASS_TEXT
        }
    }

    /**
     * Converts a `TextData` name into the enum, or null when no constant matches.
     */
    fun toModelName(textData: TextData) =
        try {
            // `Locale.US` keeps uppercasing independent of the device locale, so "sender_name"
            // always becomes SENDER_NAME. The `valueOf` exception for an unknown name is caught
            // below.
            TextDataModelName.valueOf(textData.name.uppercase(Locale.US))
        } catch (e: Exception) {
            null
        }


    /**
     * Writes every field's current text, empty strings included, into the user under its model
     * name. The passed user is changed in place and returned; a new `User` is created only when
     * null is passed.
     */
    fun applyValuesToUser(
        user: User?,
        currValues: Map<FormFieldModel, InputField>
    ): User {
        // Mutating the caller's object means any other holder of this `User` sees the new values.
        val result = user ?: User()
        currValues.forEach {
            result.setData(it.key.modelName, it.value.textValue)
        }
        return result
    }

    /**
     * Sets checkbox state from settings for three names only. CUTLERY takes
     * `isCatalogIconsEnabled`, CONTACTLESS_SERVICE takes `isSideMenuIconsEnabled`, and
     * NOT_CALL_BACK takes `isNotCallBack`; all other fields are left as they are.
     */
    fun applyCheckboxValues(currValues: Map<FormFieldModel, InputField>) {
        currValues.forEach {
            when (it.key.modelName) {
                TextDataModelName.CUTLERY -> it.value.setCheckbox(SettingsPreferences.isCatalogIconsEnabled)
                TextDataModelName.CONTACTLESS_SERVICE -> it.value.setCheckbox(SettingsPreferences.isSideMenuIconsEnabled)
                TextDataModelName.NOT_CALL_BACK -> it.value.setCheckbox(SettingsPreferences.isNotCallBack)
                else -> {
                }
            }
        }
    }

    /**
     * Fills each field from the user's stored data, field by field.
     */
    fun fillDefaultValues(
        currValues: Map<FormFieldModel, InputField>,
        user: User
    ) {
        currValues.forEach {
            var text = user.getData(it.key.modelName)
            // Sender name and sender phone fall back to the stored client when the user holds null
            // or an empty string, so a returning client sees their own details prefilled.
            if (it.key.modelName == TextDataModelName.SENDER_NAME && text.isNullOrEmpty()) {
                text = UserPreferences.getClient()?.name
            }
            if (it.key.modelName == TextDataModelName.SENDER_PHONE_NUMBER && text.isNullOrEmpty()) {
                text = UserPreferences.getClient()?.phone?.number
            }
            // Only a null result skips the field, leaving its current text alone. An empty string
            // from the user is still set and clears the field.
            if (text != null) {
                it.value.setText(text)
            }
        }
    }

    /**
     * True for the same three names that `getInputType` gives the multi-line flag, so a change to
     * one of these lists needs a matching change to the other.
     */
    fun isMultiline(name: TextDataModelName): Boolean = when (name) {
        TextDataModelName.GREETING_CARD -> true
        TextDataModelName.COMMENT -> true
        TextDataModelName.CANDIDATE_MESSAGE -> true
        else -> false
    }

}
