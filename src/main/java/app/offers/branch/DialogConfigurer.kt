/*
 * Configures a dialog builder by adding a single OK button that does nothing.
 */
package app.offers.branch

import app.dialog2.DialogBuilder
import app.dialog2.addOkButton

internal object DialogConfigurer : (DialogBuilder) -> Unit {
    override fun invoke(dialog: DialogBuilder) {
        dialog.addOkButton {}
    }
}
