package app.screens

import app.dialog.ResourceStrings
import app.dialog.getRouter

internal object LogoutConfirmAction : () -> Unit {
    override operator fun invoke() {
        confirmLogout()
    }

    private fun confirmLogout() {
        getRouter().navigateBack()
    }
}
