/*
 * Shows a message dialog with a refresh button that opens this app's Play Store page and a hide
 * button whose own action is empty. The dialog is built once in the constructor and is only
 * displayed when show is called. A failed store launch is logged to Crashlytics and reported with
 * a toast instead of propagating.
 */
package app.dialog2

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.cart.TranslatedStrings
import app.dialog.createDialogWithMessage
import com.crashlytics.CrashlyticsManager
import kz.FoodSoul.AtyrauHutorok.R

class UpdateDialog(context: Context, message: String, private val cancelable: Boolean) {
    private val dialog: Dialog = context.createDialogWithMessage(message = message, builder = {
        addTitledButton(TranslatedStrings.getString(R.string.general_refresh)) {
            // The store link is built from the package name, so refresh does nothing when that
            // name is null or empty.
            if (!context.packageName.isNullOrEmpty()) {
                openStorePage(context)
            }
        }
        addTitledButton(TranslatedStrings.getString(R.string.general_hide)) {}
    }, cancelable = cancelable)

    /**
     * Resolves the message resource through TranslatedStrings before delegating to the primary
     * constructor.
     */
    constructor(context: Context, messageId: Int, cancelable: Boolean) : this(
        context,
        TranslatedStrings.getString(messageId),
        cancelable
    )

    /**
     * Sends an ACTION_VIEW intent for the store details URL, with the package name as the id query
     * parameter; when no activity handles it, the ActivityNotFoundException is caught here.
     */
    private fun openStorePage(context: Context) {
        try {
            val appPackageName = context.packageName
            val url = "https://play.google.com/store/apps/details?id=$appPackageName"
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            CrashlyticsManager.logThrowable(e)
            Toast.makeText(context, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()
        }
    }

    fun show() {
        dialog.show()
    }
}
