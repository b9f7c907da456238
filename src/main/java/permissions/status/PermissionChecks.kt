package permissions.status

import status.PermissionStatus

// Reads a permission request's results
object PermissionChecks {

    /**
     * An empty list is never all granted, although all() alone would give true;
     * isPermanentlyDenied works the same way.
     */
    fun isAllGranted(results: List<PermissionStatus>): Boolean =
        results.isNotEmpty() && results.all { it is PermissionStatus.Granted }

    fun isPermanentlyDenied(results: List<PermissionStatus>): Boolean =
        results.isNotEmpty() && results.all { it is PermissionStatus.Denied.Permanently }

    // Some permission may no longer be asked for ("don't ask again")
    fun hasNeverAsk(results: List<PermissionStatus>): Boolean =
        results.any { it is PermissionStatus.Denied.Permanently }

    /**
     * Any such denial counts, even when other permissions were granted.
     */
    fun shouldShowRationale(results: List<PermissionStatus>): Boolean =
        results.any { it is PermissionStatus.Denied.ShouldShowRationale }
}
