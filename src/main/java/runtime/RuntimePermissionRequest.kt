/*
 * Reports runtime-permission statuses to the listeners of PermissionRequestBase. results reads the
 * current state without asking the system. request asks the RuntimeHandler only for permissions
 * that still apply, and counts obsolete storage permissions as granted.
 */
package runtime

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import nonce.NonceGenerator
import permissions.PermissionRequestBase
import status.PermissionStatus

// Asks for runtime permissions (API 23+) through the activity's [RuntimeHandler]
internal class RuntimePermissionRequest(
    private val activity: Activity,
    private val permissions: Array<String>,
    nonceGenerator: NonceGenerator,
    private val handler: RuntimeHandler
) : PermissionRequestBase() {

    override val results: List<PermissionStatus>
        get() = permissions.map { permission ->
            when {
                // Obsolete permissions count as granted before any system check, e.g.
                // WRITE_EXTERNAL_STORAGE on Android 10 and later.
                isObsolete(permission) || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED ->
                    PermissionStatus.Granted(permission)
                // Anything neither granted nor rationale-worthy becomes RequestRequired. Android's
                // rationale check is false both before the first ask and after "don't ask again".
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ->
                    PermissionStatus.Denied.ShouldShowRationale(permission)
                else -> PermissionStatus.RequestRequired(permission)
            }
        }

    override fun request() {
        // A finishing activity sends no request, and listeners hear nothing.
        if (activity.isFinishing) return
        val needed = permissions.filterNot { isObsolete(it) }
        val obsolete = permissions.filter { isObsolete(it) }.map { PermissionStatus.Granted(it) }
        // When every permission is obsolete, the handler is skipped and listeners get only Granted
        // statuses.
        if (needed.isEmpty()) {
            notifyListeners(obsolete)
            return
        }
        // Obsolete statuses are appended after the handler's answers. For [WRITE_EXTERNAL_STORAGE,
        // CAMERA] on Android 10, the list is CAMERA, then WRITE. RuntimeHandler ignores this call
        // while another request is pending.
        handler.requestPermissions(needed.toTypedArray()) { statuses -> notifyListeners(statuses + obsolete) }
    }

    private fun notifyListeners(statuses: List<PermissionStatus>) {
        // Iterates a copy, so a listener may remove itself during notification.
        listeners.toList().forEach { it.onResult(statuses) }
    }

    // Storage permissions this Android version no longer grants: picking or taking a photo works without them
    private fun isObsolete(permission: String): Boolean = when (permission) {
        Manifest.permission.WRITE_EXTERNAL_STORAGE -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        Manifest.permission.READ_EXTERNAL_STORAGE -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        else -> false
    }
}
