/*
 * Adds a single neutral button with an empty click action to a dialog builder.
 */
package complaint

import app.dialog2.DialogBuilder
import app.dialog2.addNeutralButton

object NeutralDialogConfig : (DialogBuilder) -> Unit {

    override fun invoke(builder: DialogBuilder) {
        builder.addNeutralButton {

        }
    }
}
