/*
 * Fills one form row from a FormFieldModel and exposes the row's text to callers. For phone-type
 * fields, bind attaches a mask watcher and swaps the country flag and the icon on focus. It also
 * fires clickCallback when delete leaves the number empty with the cursor inside the country
 * prefix, and a tap on the flag fires it too. The lambdas read clickCallback only when they run,
 * so setOnClickCallback may be called before or after bind.
 */
package app.model

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import app.cart.TextDataValidator
import app.dialog.bindChildView
import app.dialog.setVisibilityState
import app.dialog.toggleKeyboard
import app.prefs.LocationPrefs
import app.ui.PhoneInputHelper
import app.ui.PhoneMaskHelper
import app.util.PhoneFormatter
import com.foodsoul.data.dto.TextDataType
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.presentation.base.view.base.BaseTextView
import com.foodsoul.presentation.base.view.inputView.TextInputView
import kz.FoodSoul.AtyrauHutorok.R

/**
 * View holder of a form's title item (label + value + icon).
 */
data class TitleListHolder(val itemView: View) {

    /**
     * This is null until setOnClickCallback is called, and while it is null, flag taps and the
     * delete-on-empty gesture do nothing.
     */
    private var clickCallback: (() -> Unit)? = null
    
    val iconView: ImageView by itemView.bindChildView(R.id.title_list_item_icon)
    val inputView: TextInputView by itemView.bindChildView(R.id.title_list_item_text)
    val dividerView: View by itemView.bindChildView(R.id.title_list_item_divider)
    val emojiView: BaseTextView by itemView.bindChildView(R.id.title_list_item_emoji)

    /** Binds the data model and sets up the view. */
    fun bind(model: FormFieldModel, dataManager: TextDataValidator) {
        val modelName = model.modelName
        val phoneFormatId = model.phoneFormatId
        
        // Processing for Phone formatting
        if (modelName == TextDataModelName.SENDER_PHONE_NUMBER ||
            modelName == TextDataModelName.RECIPIENT_PHONE_NUMBER ||
            modelName == TextDataModelName.CLIENT_PHONE ||
            modelName == TextDataModelName.CANDIDATE_PHONE ||
            model.textDataType() == TextDataType.PHONE) {
            
            val locationPrefs = LocationPrefs.instance
            val phoneFormat = locationPrefs.findPhoneFormat(phoneFormatId)
            val phoneCountry = phoneFormat?.country
            val mask = PhoneFormatter.getPhoneMask(model.forcePhoneMask(), phoneFormatId)
            
            val phoneWatcher = PhoneInputHelper.attachTextWatcher(mask, inputView.getEditView())
            inputView.setPhoneWatcher(phoneWatcher)
            // The mask may yield no watcher, and the max length is reset only when a watcher was
            // attached.
            if (phoneWatcher != null) {
                inputView.setMaxLength(0, false)
            }
            
            // On focus the flag replaces the icon, and on blur the icon comes back.
            val focusListener: (Boolean) -> Unit = { editMode ->
                setEditMode(editMode)
            }
            inputView.setEditTextFocusListener(focusListener)

            val mainHandler = Handler(Looper.getMainLooper())
            // This empty placeholder gives the first removeCallbacks call a target, and it is
            // replaced on every key event.
            var currentRunnable: Runnable = Runnable { }
            
            // Each key event cancels the pending check and schedules a new one 400 ms later, so
            // only the last key in a burst is examined. Returning false lets the EditText still
            // handle the key.
            inputView.getEditView().setOnKeyListener { _, keyCode, _ ->
                mainHandler.removeCallbacks(currentRunnable)
                
                currentRunnable = Runnable {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        val unmaskedText = phoneWatcher?.getUnmaskedText() ?: ""
                        // The check goes on only when no digits remain after the mask is stripped,
                        // and a missing watcher counts as empty.
                        if (unmaskedText.isEmpty()) {
                            val cursorPos = inputView.getEditView().selectionStart
                            val countryCodeLen = phoneCountry?.code?.length ?: 3
                            // The country part is the code length plus 2, so a one-digit code
                            // gives 3, and with no country the fallback length 3 gives 5. A cursor
                            // at or before that position fires the callback.
                            val countryPart = countryCodeLen + 2
                            if (cursorPos <= countryPart) {
                                clickCallback?.invoke()
                            }
                        }
                    }
                }
                mainHandler.postDelayed(currentRunnable, 400)
                false
            }

            // This is null when no phone format was found, which leaves the flag empty.
            emojiView.text = phoneCountry?.flag
        }

        // Icon: model.icon when set, otherwise dataManager.getIconResId(modelName)
        val iconRes = if (model.icon != 0) model.icon else dataManager.getIconResId(modelName)
        iconView.setImageResource(iconRes)

        // Referral codes reuse the phone input setup from PhoneMaskHelper.
        if (modelName == TextDataModelName.CLIENT_REFERRAL_CODE) {
            PhoneMaskHelper.setupPhoneInput(inputView.getEditView())
            inputView.setMaxLength(0, false)
        }

        inputView.setTitleHint(model.title)
        inputView.showMessage(model.message)
        inputView.setSwitchClick(model.switchClick())
        inputView.setRequired(model.requiredModel())
        
        // Null leaves the current weight as it is, and a colour of 0 below likewise leaves the
        // colour unchanged.
        val bold = model.textValueBold()
        if (bold != null) {
            inputView.setTextValueBold(bold)
        }
        
        if (model.textColor() != 0) {
            inputView.setTextColor(model.textColor())
        }
        
        itemView.setVisibilityState(model.isVisible())

        // A click on the flag calls the callback
        emojiView.setOnClickListener {
            clickCallback?.invoke()
        }
    }

    /** Toggles the visibility of the item and of its input field. */
    fun setVisible(visible: Boolean) {
        itemView.setVisibilityState(visible)
        inputView.setVisibilityState(visible)
    }

    /** Focuses the EditText, then shows the keyboard. */
    fun focusInput() {
        inputView.requestInputFocus(true, true)
        // The keyboard is toggled 500 ms after the focus request, and each call posts its own
        // delayed toggle.
        Handler(Looper.getMainLooper()).postDelayed({ inputView.toggleKeyboard() }, 500)
    }

    /** Shows the flag (emoji) or the icon, depending on focus. */
    private fun setEditMode(editMode: Boolean) {
        if (editMode) {
            emojiView.setVisibilityState(true)
            iconView.setVisibilityState(false)
        } else {
            emojiView.setVisibilityState(false)
            iconView.setVisibilityState(true)
        }
    }

    fun getTextValue(): String? =
        inputView.textValue

    fun setOnClickCallback(callback: (() -> Unit)?) {
        clickCallback = callback
    }

    fun setValue(value: String) {
        inputView.setInputText(value, false)
    }

}
