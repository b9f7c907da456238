package app.historydetails

import app.dialog.ResourceStrings

internal object CloseScreenAction : () -> Unit {
    override fun invoke() {
        ResourceStrings.getRouter().exit()
    }
}
