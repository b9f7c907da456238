package addressform

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import app.cart.TextDataValidator
import app.cart.TranslatedStrings
import app.dialog.dpToPxInt
import app.dialog.setVisibilityState
import app.inputtype.InputType
import app.model.form.TextFieldModel
import app.ui2.ConfirmCallbacks
import com.foodsoul.data.dto.TextData
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.address.AddressType
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.presentation.base.view.PrimaryButtonView
import com.foodsoul.presentation.base.view.ProgressView
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import kotlin.reflect.KMutableProperty1
import kz.FoodSoul.AtyrauHutorok.R

/**
 * The form of a saved address, under the toolbar of fragment_address_form: street and house, then the
 * address fields the regional settings configure, then the address name. Save checks the required fields
 * with TextDataValidator's messages and hands the filled address on; while it is sent the form shows a
 * progress overlay (it is the request's reporter).
 */
class AddressFormView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ConfirmCallbacks {

    private val formView = TitleListView(context)
    private val saveButton = PrimaryButtonView(context)
    private val progressView = ProgressView(context)
    private val validator = TextDataValidator()

    // The form's fields in their order, each with whether it must be filled
    private val fieldNames = LinkedHashMap<TextDataModelName, Boolean>()
    /**
     * save() writes into this same instance and hands it to onSave, so the caller gets the object
     * it passed to setAddress.
     */
    private var address = Address()

    private var onSave: ((Address) -> Unit)? = null
    private var onMessage: ((String) -> Unit)? = null

    init {
        orientation = VERTICAL
    }

    // The toolbar comes from the layout; the form, Save and the progress go under it
    override fun onFinishInflate() {
        super.onFinishInflate()
        // 16dp, used both as the column padding and as the gap above Save.
        val spacing = context.dpToPxInt(16)
        val column = LinearLayout(context).apply {
            orientation = VERTICAL
            setPadding(spacing, spacing, spacing, spacing)
            addView(formView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            addView(saveButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = spacing
            })
        }
        val content = FrameLayout(context).apply {
            // The ScrollView lets a long form scroll; the progress view is added after it in the
            // FrameLayout, so it covers the form and the button.
            addView(ScrollView(context).apply { addView(column) })
            addView(progressView, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        // Height 0 with weight 1 gives the content all the room left under the toolbar.
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        // Hidden until onConfirm reports a running request.
        progressView.setVisibilityState(false)
        saveButton.text = TranslatedStrings.getString(R.string.address_save)
        saveButton.setOnClickListener { save() }
        // Only ADDRESS_TYPE gets spinner items, in AddressType.values() order; save() maps the
        // chosen title back to the type.
        formView.setSpinnerItemsCreator { name ->
            if (name == TextDataModelName.ADDRESS_TYPE) AddressType.values().map { typeTitle(it) } else null
        }
    }

    // The configured fields of the ADDRESS group; those that are no part of an address are left out
    fun setFields(fields: List<TextData>) {
        // Each call rebuilds the field list from scratch.
        fieldNames.clear()
        // Street and house are always asked for
        fieldNames[TextDataModelName.STREET] = true
        // Fields whose model name the validator cannot map are dropped here.
        val configured = fields.mapNotNull { field -> validator.toModelName(field)?.let { it to field } }
        // HOME and HOUSE both fill Address.house, so HOME is added only when the settings
        // configure no HOUSE. This keeps the house from being asked twice.
        if (configured.none { it.first == TextDataModelName.HOUSE }) fieldNames[TextDataModelName.HOME] = true
        configured.forEach { (name, field) ->
            if (name in ADDRESS_VALUES || name == TextDataModelName.ADDRESS_TYPE) {
                // A field that is already required stays required, which keeps STREET required
                // whatever the settings say. HOUSE is always required, and other fields follow
                // their own flag. Re-putting a key in the LinkedHashMap keeps its first position.
                fieldNames[name] = fieldNames[name] == true || name == TextDataModelName.HOUSE || field.required == true
            }
        }
        // Added last and optional unless the settings configured it themselves.
        if (TextDataModelName.ADDRESS_NAME !in fieldNames) fieldNames[TextDataModelName.ADDRESS_NAME] = false
        // The form is rebuilt from address, so text typed but not saved is replaced.
        render()
    }

    fun setAddress(address: Address) {
        this.address = address
        render()
    }

    fun setListeners(onSave: (Address) -> Unit, onMessage: (String) -> Unit) {
        this.onSave = onSave
        this.onMessage = onMessage
    }

    /**
     * Called when the request starts. Save stays disabled until onCancel, so the address is not
     * sent twice.
     */
    override fun onConfirm() {
        progressView.setVisibilityState(true)
        saveButton.isEnabled = false
    }

    override fun onCancel() {
        progressView.setVisibilityState(false)
        saveButton.isEnabled = true
    }

    private fun render() {
        val models = fieldNames.map { (name, required) ->
            if (name == TextDataModelName.ADDRESS_TYPE) {
                // A null type gives the spinner no value.
                TextFieldModel(name, address.type?.let { typeTitle(it) }, InputType.SPINNER, required)
            } else {
                // A name with no Address member shows an empty field.
                TextFieldModel(name, ADDRESS_VALUES[name]?.get(address).orEmpty(), InputType.EDIT, required)
            }
        }
        formView.setFields(validator, models, this)
    }

    // The first empty required field is reported and nothing is saved
    private fun save() {
        val inputs = formView.inputViews
        val error = validator.findFirstError(inputs, null)
        if (error != null) {
            onMessage?.invoke(error)
            return
        }
        inputs.forEach { (model, input) ->
            val value = input.textValue.trim()
            if (model.modelName == TextDataModelName.ADDRESS_TYPE) {
                // The type is found again by its translated title; a title that matches no type
                // keeps the previous type.
                address.type = AddressType.values().firstOrNull { typeTitle(it) == value } ?: address.type
            } else {
                // Empty input is stored as null. HOME and HOUSE both write house, and names with
                // no member are skipped.
                ADDRESS_VALUES[model.modelName]?.set(address, value.ifEmpty { null })
            }
        }
        onSave?.invoke(address)
    }

    private fun typeTitle(type: AddressType): String = TranslatedStrings.getString(type.descriptionInt)

    private companion object {
        // The Address member each address field fills
        val ADDRESS_VALUES: Map<TextDataModelName, KMutableProperty1<Address, String?>> = mapOf(
            TextDataModelName.STREET to Address::street,
            TextDataModelName.HOME to Address::house,
            TextDataModelName.HOUSE to Address::house,
            TextDataModelName.HOUSING to Address::building,
            TextDataModelName.BUILDING to Address::building,
            TextDataModelName.ENTRANCE to Address::entrance,
            TextDataModelName.ENTRANCE_CODE to Address::entranceCode,
            TextDataModelName.FLOOR to Address::floor,
            TextDataModelName.APARTMENT to Address::apartment,
            TextDataModelName.ZIP_CODE to Address::zipCode,
            TextDataModelName.ADDRESS_NAME to Address::name
        )
    }
}
