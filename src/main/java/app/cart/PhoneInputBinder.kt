package app.cart

import android.view.View
import app.model.FormFieldModel
import app.ui2.InputField
import com.foodsoul.presentation.base.view.titlelist.TitleListView

class PhoneInputBinder {

    fun bindPhoneTitle(phoneInputType: FormFieldModel, titleList: TitleListView, onFormatClicked: () -> Unit) {
        titleList.bindTitle(phoneInputType, onFormatClicked)
    }

    fun createPhoneUpdate(
        phoneInputType: FormFieldModel,
        titleList: TitleListView,
        onFormatClicked: () -> Unit,
        inputContainer: View?,
        inputViews: MutableMap<FormFieldModel, InputField>,
        phoneFormatIdProvider: (() -> String?)?,
    ): () -> Unit {
        val phoneModel = phoneInputType
        val titleView = titleList
        val listener = onFormatClicked
        val view = inputContainer
        val currValues = inputViews
        val function = phoneFormatIdProvider
        return {
            phoneModel.setPhoneFormatId(function?.invoke())
            titleView.replaceInputView(phoneModel, view)
            titleView.bindTitle(phoneModel, listener)
            titleView.refreshInput(phoneModel)

            val inputField = titleView.inputViews.entries.firstOrNull { input -> input.key.modelName == phoneModel.modelName }
            // Entries for the phone field are replaced by the newly created input
            val updatedHashMap = currValues.entries.associate { createModel ->
                if (createModel.key.modelName == phoneModel.modelName && inputField != null) inputField.key to inputField.value else createModel.key to createModel.value
            }
            currValues.clear()
            currValues.putAll(updatedHashMap)
        }
    }
}
