package com.foodsoul.presentation.feature.personalinfo.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Toast
import app.basket.CartManager
import app.cart.DeliveryRules
import app.cart.PersonalInfoMapper
import app.cart.TextDataValidator
import app.cart.TranslatedStrings
import app.dialog.costString
import app.dialog.dpToPxInt
import app.dialog.setVisibilityState
import app.dialog.showStringSelectDialogFromView
import app.inputtype.InputType
import app.inputtype.ItemClickListener
import app.model.FormFieldModel
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import app.ui2.ConfirmCallbacks
import app.ui2.InputField
import com.foodsoul.data.dto.PersonalFields
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.dto.personal.PersonalInfoModel
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.domain.App
import com.foodsoul.presentation.base.view.PrimaryButtonView
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kz.FoodSoul.AtyrauHutorok.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The order form (personal_info_activity): the fields the branch asks for (sender, recipient, address,
 * basket options), the delivery address, district or pickup point, the pre-order time and the payment type.
 * "Order" validates the fields (TextDataValidator's messages) and hands the order JSON and the payment out.
 */
class ProcessOrderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), ConfirmCallbacks {

    lateinit var basket: CartManager

    private val validator = TextDataValidator()
    private val formView = TitleListView(context)
    private val orderButton = PrimaryButtonView(context)
    private val progressView = ProgressBar(context)

    private var models: List<PersonalInfoModel> = emptyList()
    private var values: Map<FormFieldModel, InputField> = emptyMap()
    private var orderPrice = 0.0
    private var payment: Payment? = null
    private var preOrderTime: Calendar? = null
    private var sending = false

    // What the form shows of the place to deliver to or collect from, to see when it changed meanwhile
    private var shownPickup = false
    private var shownAddress: String? = null
    private var shownPickupAddress: String? = null

    // Screens opened from the form (saved addresses, pickup points) change the place: the form follows
    private val placeWatcher = ViewTreeObserver.OnGlobalLayoutListener { syncPlace() }

    private var senderFormatId: String? = null
    private var recipientFormatId: String? = null

    private var orderListener: ((JsonObject, Payment) -> Unit)? = null
    private var flagListListener: ((TextDataModelName) -> Unit)? = null
    private var selectUserAddressListener: (() -> Unit)? = null
    private var selectPickupAddressListener: (() -> Unit)? = null
    private var selectLocationListener: (() -> Unit)? = null

    val senderPhoneFormatId: String?
        get() = senderFormatId

    val recipientPhoneFormatId: String?
        get() = recipientFormatId

    /** Redraws a phone field with the mask of its (newly chosen) format. */
    var refreshPhoneNumberFields: Map<TextDataModelName, () -> Unit>? = null
        private set

    init {
        orientation = VERTICAL
        App.instance.appComponent.inject(this)
        val padding = context.dpToPxInt(16)
        val scroll = ScrollView(context).apply { isFillViewport = true }
        scroll.addView(formView)
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(progressView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        })
        addView(orderButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            setMargins(padding, padding / 2, padding, padding)
        })
        progressView.setVisibilityState(false)
        orderButton.gravity = Gravity.CENTER
        orderButton.setOnClickListener { submit() }

        val user = UserPreferences.getUser()
        senderFormatId = validator.getSenderPhoneFormatId(user)
        recipientFormatId = validator.getRecipientPhoneFormatId(user)

        formView.setClickListener { name -> onFieldClicked(name) }
        formView.setSpinnerItemsCreator { name ->
            if (name == TextDataModelName.PAYMENT_TYPE) payments().map { it.name.orEmpty() } else null
        }
        formView.setSpinnerListenerCreator { name ->
            if (name == TextDataModelName.PAYMENT_TYPE) {
                object : ItemClickListener {
                    override fun onItemClick(item: String, position: Int) {
                        payment = payments().getOrNull(position)
                    }
                }
            } else {
                null
            }
        }
        buildForm()
        showOrderPrice()
    }

    fun setSenderPhoneFormatId(id: String?) {
        senderFormatId = id
    }

    fun setRecipientPhoneFormatId(id: String?) {
        recipientFormatId = id
    }

    fun setFlagListListener(listener: (TextDataModelName) -> Unit) {
        flagListListener = listener
    }

    fun setOrderPrice(price: Double) {
        orderPrice = price
        showOrderPrice()
    }

    fun setListener(listener: (JsonObject, Payment) -> Unit) {
        orderListener = listener
    }

    fun setSelectUserAddressListener(listener: () -> Unit) {
        selectUserAddressListener = listener
    }

    fun setSelectPickupAddressListener(listener: () -> Unit) {
        selectPickupAddressListener = listener
    }

    fun setSelectLocationListener(listener: () -> Unit) {
        selectLocationListener = listener
    }

    /** Shows the chosen delivery address in its field. */
    fun setUserAddress(address: Address) {
        shownAddress = address.addressString
        val model = models.firstOrNull { it.name == TextDataModelName.SELECT_ADDRESS } ?: return
        val input = values[model] ?: return
        input.setInputText(if (address.isComplete()) address.addressString.uppercase(Locale.US) else "", false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(placeWatcher)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(placeWatcher)
        super.onDetachedFromWindow()
    }

    private fun syncPlace() {
        when {
            shownPickup != LocationPrefs.isPickupSelected() -> refresh()
            shownPickup && shownPickupAddress != LocationPrefs.getPickupAddress()?.address -> refresh()
            !shownPickup && shownAddress != UserPreferences.getUserAddress().addressString ->
                setUserAddress(UserPreferences.getUserAddress())
        }
    }

    /** Builds the form again for the current district or pickup point, keeping what was typed. */
    fun refresh() {
        val typed = values.entries.associate { it.key.modelName to it.value.textValue }
        buildForm()
        values.forEach { (model, input) ->
            val old = typed[model.modelName]
            if (model.inputViewType == InputType.EDIT && !old.isNullOrEmpty()) input.setInputText(old, true)
        }
    }

    override fun onConfirm() {
        sending = true
        progressView.setVisibilityState(true)
        orderButton.isEnabled = false
    }

    override fun onCancel() {
        sending = false
        progressView.setVisibilityState(false)
        orderButton.isEnabled = true
    }

    private fun payments(): List<Payment> = SettingsPreferences.getRegionalSettings()?.getPayments().orEmpty()

    private fun showOrderPrice() {
        orderButton.text = String.format(TranslatedStrings.getString(R.string.personal_info_pay), orderPrice.costString())
    }

    private fun buildForm() {
        val isPickup = LocationPrefs.isPickupSelected()
        val fields = SettingsPreferences.getRegionalSettings()?.fields.orEmpty()
        val built = fields.mapNotNull { PersonalInfoMapper.toModel(it) }.filter { model ->
            when (model.group) {
                PersonalFields.SENDER, PersonalFields.RECIPIENT, PersonalFields.BASKET -> true
                PersonalFields.ADDRESS -> !isPickup
                else -> false
            } && !(isPickup && model.name == TextDataModelName.PRE_ORDER_DELIVER_TO) &&
                !(!isPickup && model.name == TextDataModelName.PRE_ORDER_PREPARE_FOR)
        }.toMutableList()
        if (isPickup && built.none { it.name == TextDataModelName.PICKUP }) {
            built.add(0, pickupModel())
        }
        built.forEach { model ->
            when (model.name) {
                TextDataModelName.SENDER_PHONE_NUMBER -> model.setPhoneFormatId(senderFormatId)
                TextDataModelName.RECIPIENT_PHONE_NUMBER -> model.setPhoneFormatId(recipientFormatId)
                else -> Unit
            }
        }
        models = built
        shownPickup = isPickup
        shownPickupAddress = LocationPrefs.getPickupAddress()?.address
        shownAddress = UserPreferences.getUserAddress().addressString
        payment = null
        preOrderTime = null
        formView.setFields(validator, built, this)
        values = formView.inputViews
        val user = UserPreferences.getUser()
        validator.fillDefaultValues(values, user)
        validator.applyCheckboxValues(values)

        val phoneModels = built.filter {
            it.name == TextDataModelName.SENDER_PHONE_NUMBER || it.name == TextDataModelName.RECIPIENT_PHONE_NUMBER
        }
        phoneModels.forEach { model -> formView.bindTitle(model) { flagListListener?.invoke(model.name) } }
        refreshPhoneNumberFields = phoneModels.associate { model -> model.name to { refreshPhoneField(model) } }
    }

    private fun pickupModel(): PersonalInfoModel = PersonalInfoModel(
        name = TextDataModelName.PICKUP,
        group = PersonalFields.ADDRESS,
        required = true,
        length = null,
        hint = TranslatedStrings.getString(R.string.pickup_point_title),
        value = LocationPrefs.getPickupAddress()?.address.orEmpty(),
        inputType = InputType.CLICK,
        dtype = null
    )

    private fun refreshPhoneField(model: PersonalInfoModel) {
        model.setPhoneFormatId(
            if (model.name == TextDataModelName.SENDER_PHONE_NUMBER) senderFormatId else recipientFormatId
        )
        formView.replaceInputView(model, null)
        formView.bindTitle(model) { flagListListener?.invoke(model.name) }
        formView.refreshInput(model)
        values = formView.inputViews
    }

    private fun onFieldClicked(name: TextDataModelName) {
        when (name) {
            TextDataModelName.SELECT_ADDRESS -> selectUserAddressListener?.invoke()
            TextDataModelName.PICKUP -> selectPickupAddressListener?.invoke()
            TextDataModelName.SELECT_LOCATION -> selectLocationListener?.invoke()
            TextDataModelName.PRE_ORDER_DELIVER_TO, TextDataModelName.PRE_ORDER_PREPARE_FOR -> choosePreOrderTime(name)
            else -> Unit
        }
    }

    /** The pre-order time: half-hour steps over the next day, from the earliest the branch takes. */
    private fun choosePreOrderTime(name: TextDataModelName) {
        val slots = preOrderSlots()
        val labels = slots.map { DISPLAY_FORMAT.format(it.time) }
        showStringSelectDialogFromView(labels, preOrderTime?.let { DISPLAY_FORMAT.format(it.time) }) { label ->
            val index = labels.indexOf(label)
            preOrderTime = slots.getOrNull(index)
            val model = models.firstOrNull { it.name == name } ?: return@showStringSelectDialogFromView
            values[model]?.setInputText(label, false)
        }
    }

    private fun preOrderSlots(): List<Calendar> {
        val first = Calendar.getInstance().apply {
            add(Calendar.MINUTE, DeliveryRules.minPreOrderMinutes ?: DEFAULT_PRE_ORDER_MINUTES)
            val rest = get(Calendar.MINUTE) % SLOT_MINUTES
            if (rest != 0) add(Calendar.MINUTE, SLOT_MINUTES - rest)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return (0 until SLOTS).map { step ->
            (first.clone() as Calendar).apply { add(Calendar.MINUTE, step * SLOT_MINUTES) }
        }
    }

    private fun submit() {
        if (sending) return
        syncPlace()
        val senderPattern = phonePattern(senderFormatId)
        val recipientPattern = phonePattern(recipientFormatId)
        val error = validator.findFirstErrorWithPhone(values, senderPattern, recipientPattern)
        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show()
            return
        }
        // Without a payment field on the form the branch's first way to pay applies
        val chosenPayment = payment ?: payments().firstOrNull()?.takeIf { models.none { m -> m.name == TextDataModelName.PAYMENT_TYPE } }
        if (chosenPayment == null) {
            Toast.makeText(context, TranslatedStrings.getString(R.string.error_empty_payment_type), Toast.LENGTH_LONG).show()
            return
        }
        val user = validator.applyValuesToUser(UserPreferences.getUser(), values)
        user.senderPhoneFormatId = senderFormatId
        user.recipientPhoneFormatId = recipientFormatId
        UserPreferences.setUser(user)
        orderListener?.invoke(buildOrder(chosenPayment), chosenPayment)
    }

    /**
     * A regular expression a phone of the format must match: every digit place of the format's mask
     * ("+7 ([000]) [000]-[00]-[00]") filled, typed through the mask or as bare digits (the code may be left out).
     */
    private fun phonePattern(formatId: String?): String? {
        val mask = LocationPrefs.findPhoneFormat(formatId)?.mask ?: return null
        val code = StringBuilder()
        val places = StringBuilder()
        var inDigits = false
        for (c in mask) {
            when {
                c == '[' -> inDigits = true
                c == ']' -> inDigits = false
                inDigits && c == '0' -> places.append("\\d\\D*")
                inDigits && c == '9' -> places.append("(?:\\d\\D*)?")
                !inDigits && c.isDigit() && places.isEmpty() -> code.append(c).append("\\D*")
                else -> Unit
            }
        }
        if (places.isEmpty()) return null
        val codePart = if (code.isEmpty()) "" else "(?:$code)?"
        return "\\D*$codePart$places"
    }

    private fun buildOrder(payment: Payment): JsonObject {
        val order = JsonObject()
        val address = JsonObject()
        values.forEach { (model, input) ->
            val name = model.modelName
            when {
                model.inputViewType == InputType.CHECKBOX -> order.addProperty(name.lowerCaseName, input.getBooleanValue())
                name == TextDataModelName.SENDER_NAME -> order.addProperty("name", input.textValue.trim())
                name == TextDataModelName.SENDER_PHONE_NUMBER -> order.add("phone", JsonObject().apply {
                    addProperty("number", input.textValue.trim())
                    addProperty("format_id", senderFormatId)
                })
                name == TextDataModelName.SENDER_EMAIL -> order.addProperty("email", input.textValue.trim())
                name == TextDataModelName.RECIPIENT_PHONE_NUMBER -> if (input.textValue.isNotBlank()) {
                    order.addProperty("recipient_phone", input.textValue.trim())
                    order.addProperty("recipient_phone_format_id", recipientFormatId)
                }
                name == TextDataModelName.GREETING_CARD -> order.addProperty("postcard", input.textValue.trim())
                name in NOT_SENT -> Unit
                model.inputViewType != InputType.EDIT -> Unit
                input.textValue.isBlank() -> Unit
                (model as? PersonalInfoModel)?.group == PersonalFields.ADDRESS -> address.addProperty(name.lowerCaseName, input.textValue.trim())
                else -> order.addProperty(name.lowerCaseName, input.textValue.trim())
            }
        }
        if (!LocationPrefs.isPickupSelected()) {
            val userAddress = UserPreferences.getUserAddress()
            userAddress.id?.let { address.addProperty("id", it) }
            address.addProperty("street", userAddress.street)
            address.addProperty("house", userAddress.house)
            address.addProperty("latitude", userAddress.latitude)
            address.addProperty("longitude", userAddress.longitude)
            order.add("address", address)
            LocationPrefs.getDistrict()?.let { order.addProperty("district_id", it.id) }
        } else {
            LocationPrefs.getPickupAddress()?.let { order.addProperty("pickup_id", it.id) }
        }
        preOrderTime?.let { order.addProperty("date_pre_order", SERVER_FORMAT.format(it.time)) }
        order.add("payment", JsonObject().apply {
            addProperty("type", payment.type.name.lowercase(Locale.US))
            // where the payment page returns to, kept with the order for paying it later
            payment.urlBack?.let { add("url_back", Gson().toJsonTree(it)) }
        })
        if (basket.discount > 0) order.addProperty("bonuses", basket.discount)
        val offers = JsonArray()
        basket.getAllOffers().mapNotNull { it.id }.distinct().forEach { offers.add(it) }
        order.add("special_offers", offers)
        basket.getPromoWorkOffers(true).firstNotNullOfOrNull { it.promoCode }?.let { order.addProperty("promo_code", it) }
        order.add("cart_order", JsonObject().apply { add("items", cartItems()) })
        return order
    }

    private fun cartItems(): JsonArray {
        val items = JsonArray()
        basket.items.forEach { item ->
            val modifiers = JsonArray()
            item.chosenParameter.categoryModifiers.flatMap { it.modifiers.orEmpty() }.filter { it.count > 0 }.forEach { modifier ->
                modifiers.add(JsonObject().apply {
                    addProperty("id", modifier.id)
                    addProperty("name", modifier.name)
                    addProperty("count", modifier.count)
                })
            }
            items.add(JsonObject().apply {
                addProperty("parameter_id", item.parameterId)
                addProperty("name", item.name)
                addProperty("count", item.count)
                addProperty("free_item", item.isFreeItem)
                item.offerId?.let { addProperty("offer_id", it) }
                add("modifiers", modifiers)
            })
        }
        return items
    }

    private companion object {
        const val SLOT_MINUTES = 30
        const val SLOTS = 48
        const val DEFAULT_PRE_ORDER_MINUTES = 60
        val DISPLAY_FORMAT = SimpleDateFormat("dd.MM HH:mm", Locale.US)
        val SERVER_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

        /** Fields shown on the form whose value goes into the order another way (address, payment, time). */
        val NOT_SENT = setOf(
            TextDataModelName.SELECT_ADDRESS, TextDataModelName.SELECT_LOCATION, TextDataModelName.PICKUP,
            TextDataModelName.PAYMENT_TYPE, TextDataModelName.PRE_ORDER_DELIVER_TO, TextDataModelName.PRE_ORDER_PREPARE_FOR
        )
    }
}
