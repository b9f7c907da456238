/*
 * Extension functions that each append one DialogModel to DialogBuilder.dialogs. The model holds a
 * label, an optional message, a click handler and a flag for whether clicking also dismisses.
 * Labels come from TranslatedStrings by resource id, except in addTitledButton, which takes a
 * ready string. Entries keep the order in which the functions are called.
 */
package app.dialog2

import app.cart.TranslatedStrings
import androidx.annotation.StringRes
import kz.FoodSoul.AtyrauHutorok.R
import com.foodsoul.data.dto.DialogModel

/**
 * The label is the platform cancel string. No message is attached, and the handler may be null.
 */
fun DialogBuilder.addCancelButton(dismissOnClick: Boolean = true, handler: (() -> Unit)?) {
    val name: String = TranslatedStrings.getString(android.R.string.cancel)
    dialogs.add(DialogModel(name, null, handler, dismissOnClick))
}

fun DialogBuilder.addButton(
    @StringRes resId: Int,
    message: String? = null,
    dismissOnClick: Boolean = true,
    onClick: (() -> Unit)?
) {
    val name: String = TranslatedStrings.getString(resId)
    dialogs.add(DialogModel(name, message, onClick, dismissOnClick))
}

/**
 * Use this when the label is already a resolved string, as PrivacyDialog does, so no resource
 * lookup takes place.
 */
fun DialogBuilder.addTitledButton(
    title: String,
    message: String? = null,
    dismissOnClick: Boolean = true,
    onClick: (() -> Unit)?
) {
    dialogs.add(DialogModel(title, message, onClick, dismissOnClick))
}

@Suppress("unused")
fun DialogBuilder.addOkButton(dismissOnClick: Boolean = true, onClick: (() -> Unit)?) {
    // The label is the platform OK string; otherwise this is the same as addCancelButton.
    val name: String = TranslatedStrings.getString(android.R.string.ok)
    dialogs.add(DialogModel(name, null, onClick, dismissOnClick))
}

// The neutral answer of a notice ("Good"), closing the dialog unless told otherwise
fun DialogBuilder.addNeutralButton(dismissOnClick: Boolean = true, action: (() -> Unit)?) {
    val name: String = TranslatedStrings.getString(R.string.general_good)
    dialogs.add(DialogModel(name, null, action, dismissOnClick))
}
