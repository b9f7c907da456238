package app.dialog2

import androidx.annotation.StringRes
import app.dialog.getString
import com.foodsoul.data.dto.DialogModel

fun DialogBuilder.addCancelButton(dismissOnClick: Boolean = true, onClick: (() -> Unit)?) {
    val name: String = getString(android.R.string.cancel)
    dialogs.add(DialogModel(name, null, onClick, dismissOnClick))
}

fun DialogBuilder.addButton(
    @StringRes resId: Int,
    message: String? = null,
    dismissOnClick: Boolean = true,
    onClick: (() -> Unit)?
) {
    val name: String = getString(resId)
    dialogs.add(DialogModel(name, message, onClick, dismissOnClick))
}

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
    val name: String = getString(android.R.string.ok)
    dialogs.add(DialogModel(name, null, onClick, dismissOnClick))
}
