package complaint

import app.dialog2.DialogBuilder
import dialogs.addNeutralButton

object NeutralDialogConfig : (DialogBuilder) -> Unit {

    override fun invoke(builder: DialogBuilder) {
        builder.addNeutralButton {

        }
    }
}
