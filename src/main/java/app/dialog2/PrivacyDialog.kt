/*
 * Wraps a message dialog with two buttons. One opens the documents URL from LocationPrefs; the
 * other records acceptance in PolicyPrefs. Whether either button also closes the dialog depends on
 * the dismissOnClick default of addTitledButton.
 */
package app.dialog2

import app.cart.TranslatedStrings
import android.app.Dialog
import android.content.Context
import app.dialog.createDialogWithMessage
import app.dialog.openUrl
import app.prefs.LocationPrefs
import app.prefs.PolicyPrefs
import kz.FoodSoul.AtyrauHutorok.R

class PrivacyDialog(context: Context, message: String, cancellable: Boolean) {

    private val dialog: Dialog
    private var shown: Boolean = false

    init {
        dialog = context.createDialogWithMessage(message = message, cancelable = cancellable) {
            addTitledButton(TranslatedStrings.getString(R.string.politic_privacy_read)) {
                val url: String = LocationPrefs.getDocumentsUrl()
                context.openUrl(url, true)
                shown = false
            }
            addTitledButton(TranslatedStrings.getString(R.string.politic_privacy_agree)) {
                PolicyPrefs.acceptPolicy()
                shown = false
            }
        }
    }

    /**
     * Dismisses only when the dialog is showing, so calling this twice does no harm.
     */
    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }

    fun show() {
        dialog.show()
        shown = true
    }
}
