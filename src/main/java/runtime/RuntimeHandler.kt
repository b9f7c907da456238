package runtime

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import status.PermissionStatus

/**
 * A fragment without a view, added to the activity, that asks the system for runtime permissions
 * and hands each answer to the listener of the request that asked.
 */
class RuntimeHandler : Fragment() {

    private var pendingPermissions: Array<String>? = null
    private var pendingListener: ((List<PermissionStatus>) -> Unit)? = null

    /**
     * registerForActivityResult must run before the fragment is created, which is why this is a
     * property initializer.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        val permissions = pendingPermissions ?: return@registerForActivityResult
        val listener = pendingListener
        // The fields are cleared before the listener runs, so the listener can start a new
        // request.
        pendingPermissions = null
        pendingListener = null
        listener?.invoke(permissions.map { permission ->
            if (granted[permission] == true) PermissionStatus.Granted(permission) else deniedStatus(permission)
        })
    }

    fun requestPermissions(permissions: Array<String>, listener: (List<PermissionStatus>) -> Unit) {
        // A second request while one is pending is ignored, and its listener is never called.
        if (pendingPermissions != null) return
        pendingPermissions = permissions
        pendingListener = listener
        launcher.launch(permissions)
    }

    /**
     * After a denial, the absence of a rationale means the system will not show the dialog again.
     */
    private fun deniedStatus(permission: String): PermissionStatus =
        if (shouldShowRequestPermissionRationale(permission)) PermissionStatus.Denied.ShouldShowRationale(permission)
        else PermissionStatus.Denied.Permanently(permission)
}
