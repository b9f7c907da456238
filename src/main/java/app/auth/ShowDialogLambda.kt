/*
 * Stateless function that adds a cancel button to a DialogBuilder, handled by
 * ReferralRegistrationDialogAction, with the dialog staying open on click.
 */
package app.auth

import app.auth.AuthCodeFragment.ReferralRegistrationDialogAction
import app.dialog2.DialogBuilder
import app.dialog2.addCancelButton

internal object ShowDialogLambda : (DialogBuilder) -> Unit {
    override fun invoke(dialog: DialogBuilder) {
        dialog.run {
            addCancelButton(dismissOnClick = false, handler = ReferralRegistrationDialogAction)
        }
    }
}
