/*
 * Adds a cancel button whose handler does nothing, and can be used wherever a (DialogBuilder) ->
 * Unit is expected.
 */
package app.historydetails

import app.dialog2.DialogBuilder
import app.dialog2.addCancelButton

object DialogConfigAction : (DialogBuilder) -> Unit {

    override fun invoke(dialog: DialogBuilder) {
        configureDialog(dialog)
    }

    private fun configureDialog(dialog: DialogBuilder) {
        dialog.addCancelButton { doNothing() }
    }

    private fun doNothing() = Unit
}
