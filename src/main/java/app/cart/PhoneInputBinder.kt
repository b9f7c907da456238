/*
 * Rebinds the phone field of a form after its phone format changes. createPhoneUpdate returns a
 * closure that, when run, rebuilds the input view and rebinds its title. It then swaps the phone
 * entry in the caller's map for the new InputField, keeping the other entries.
 */
package app.cart

import android.view.View
import app.model.FormFieldModel
import app.ui2.InputField
import com.foodsoul.presentation.base.view.titlelist.TitleListView

class PhoneInputBinder {

    fun bindPhoneTitle(phoneModel: FormFieldModel, titleView: TitleListView, listener: () -> Unit) {
        titleView.bindTitle(phoneModel, listener)
    }

    fun createPhoneUpdate(
        phoneModel: FormFieldModel,
        titleView: TitleListView,
        listener: () -> Unit,
        view: View?,
        currValues: MutableMap<FormFieldModel, InputField>,
        phoneFormatIdProvider: (() -> String?)?,
    ): () -> Unit {
        return {
            // With no provider, null is passed as the format id.
            phoneModel.setPhoneFormatId(phoneFormatIdProvider?.invoke())
            titleView.replaceInputView(phoneModel, view)
            titleView.bindTitle(phoneModel, listener)
            titleView.refreshInput(phoneModel)

            // The view is replaced before inputViews is searched, so this lookup sees the input
            // built by this run.
            val inputField = titleView.inputViews.entries.firstOrNull { input -> input.key.modelName == phoneModel.modelName }
            // Entries for the phone field are replaced by the newly created input
            val updatedHashMap = currValues.entries.associate { createModel ->
                if (createModel.key.modelName == phoneModel.modelName && inputField != null) inputField.key to inputField.value else createModel.key to createModel.value
            }
            // The map is cleared and refilled in place rather than reassigned, so every holder of
            // it sees the new phone entry. If no matching input is found, the map is rebuilt with
            // the same contents.
            currValues.clear()
            currValues.putAll(updatedHashMap)
        }
    }
}
