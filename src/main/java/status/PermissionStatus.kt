package status

/** The state of one runtime permission, as the last check or request left it. */
sealed class PermissionStatus(val permission: String) {

    /**
     * Also stands for a storage permission the running Android version no longer grants.
     */
    class Granted(permission: String) : PermissionStatus(permission)

    // Never asked yet: a request will show the system dialog
    class RequestRequired(permission: String) : PermissionStatus(permission)

    /**
     * Sealed, so a when over the statuses must handle both kinds of denial.
     */
    sealed class Denied(permission: String) : PermissionStatus(permission) {

        // Denied once: the app should say why it needs it before asking again
        class ShouldShowRationale(permission: String) : Denied(permission)

        // Denied with "don't ask again": only the app settings can grant it
        class Permanently(permission: String) : Denied(permission)
    }
}
