/*
 * Answers a permission request at once from the current grant state, with no system dialog.
 */
package legacy

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import permissions.PermissionRequestBase
import status.PermissionStatus

// Before API 23 permissions are granted at install: a request only reports what the manifest gave
internal class LegacyPermissionRequest(
    private val activity: Activity,
    private val permissions: Array<String>
) : PermissionRequestBase() {

    override val results: List<PermissionStatus>
        get() = permissions.map {
            // A permission that is not granted cannot be asked for at runtime here, so it maps to
            // Denied.Permanently.
            if (ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED) PermissionStatus.Granted(it)
            else PermissionStatus.Denied.Permanently(it)
        }

    override fun request() {
        val statuses = results
        // Iterating a copy lets a listener remove itself while it is being called.
        listeners.toList().forEach { it.onResult(statuses) }
    }
}
