package app.screens

import app.dialog.ResourceStrings

internal object LogoutConfirmAction : () -> Unit {
    override operator fun invoke() {
        confirmLogout()
    }

    private fun confirmLogout() {
        ResourceStrings.getInstance().logout()
    }
}
