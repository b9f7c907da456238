/*
 * Builds the UI model for one personal-info form field from the TextData sent by the API. toModel
 * first resolves the field's model name through TextDataValidator and drops the field when that
 * fails. That name then drives the hint, the prefilled value and, when the API gives no data type,
 * the input widget. Hint and value are read from location and user preferences at call time, so
 * each result reflects the current selection.
 */
package app.cart

import app.inputtype.InputType
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import com.foodsoul.data.dto.TextData
import com.foodsoul.data.dto.TextDataType
import com.foodsoul.data.dto.personal.PersonalInfoModel
import com.foodsoul.data.dto.textdata.TextDataModelName
import java.util.Locale
import kz.FoodSoul.AtyrauHutorok.R

/**
 * Converts API TextData to UI PersonalInfoModel.
 */
object PersonalInfoMapper {

    /**
     * Created on first use and kept for the lifetime of the object.
     */
    private val resolver by lazy { TextDataValidator() }

    private fun buildValue(nameType: TextDataModelName): String {
        val addr = UserPreferences.getUser().address
        return when (nameType) {
            // Shows the district label followed by the district name, or the label and a trailing
            // space when no district is chosen.
            TextDataModelName.SELECT_LOCATION -> {
                "${TranslatedStrings.getString(R.string.personal_info_district)} ${LocationPrefs.getDistrict()?.name ?: ""}"
            }
            // Only a complete address is shown, in upper case with Locale.US; an incomplete one
            // leaves the field empty.
            TextDataModelName.SELECT_ADDRESS ->
                if (addr.isComplete()) {
                    addr.addressString.uppercase(Locale.US)
                } else {
                    ""
                }
            else -> ""
        }
    }

    private fun resolveType(textData: TextData, nameType: TextDataModelName): InputType {
        val typed = textData.type
        // An explicit data type from the API takes priority over the name-based choice below.
        return if (typed != null) {
            when (typed) {
                TextDataType.STRING,
                TextDataType.INTEGER,
                TextDataType.PHONE,
                TextDataType.EMAIL -> InputType.EDIT
                TextDataType.BOOLEAN -> InputType.CHECKBOX
            }
        } else {
            when (nameType) {
                TextDataModelName.SELECT_LOCATION -> {
                    val districts = LocationPrefs.getCity()?.districts
                    // The district field is clickable only when the city has at least two
                    // districts; with one or none it is plain text.
                    if (districts != null && districts.size > 1) InputType.CLICK else InputType.TEXT
                }
                TextDataModelName.SELECT_ADDRESS -> InputType.CLICK_NEW
                TextDataModelName.PRE_ORDER_DELIVER_TO,
                TextDataModelName.PRE_ORDER_PREPARE_FOR,
                TextDataModelName.PICKUP -> InputType.CLICK
                TextDataModelName.ADDRESS_TYPE,
                TextDataModelName.ADDRESS_DISTRICT,
                TextDataModelName.PAYMENT_TYPE -> InputType.SPINNER
                else -> InputType.EDIT
            }
        }
    }

    private fun buildHint(nameType: TextDataModelName): String {
        return when (nameType) {
            TextDataModelName.SELECT_LOCATION -> {
                // Without a loaded city the hint is empty rather than a label with no name after
                // it.
                val cityName = LocationPrefs.getCity()?.name ?: return ""
                "${TranslatedStrings.getString(R.string.personal_info_city)} $cityName"
            }
            TextDataModelName.SELECT_ADDRESS ->
                // Address name, or the "choose address" text when it has none
                UserPreferences.getUser().address.name
                    ?: TranslatedStrings.getString(R.string.personal_info_select_chose_address)
            else -> TranslatedStrings.getString(nameType.hintResId)
        }
    }

    /**
     * Maps TextData to PersonalInfoModel.
     *
     * @return Mapped model, or null if not supported.
     */
    fun toModel(textData: TextData): PersonalInfoModel? {
        val nameType = resolver.toModelName(textData) ?: return null
        return PersonalInfoModel(
            name = nameType,
            group = textData.group,
            required = textData.required,
            length = textData.length,
            hint = buildHint(nameType),
            value = buildValue(nameType),
            inputType = resolveType(textData, nameType),
            dtype = textData.type,
        )
    }
}
