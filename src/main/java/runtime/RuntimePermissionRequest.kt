package runtime

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import nonce.NonceGenerator
import permissions.PermissionRequestBase
import status.PermissionStatus

// Asks for runtime permissions (API 23+) through the activity's [RuntimeHandler]
internal class RuntimePermissionRequest(
    private val activity: Activity,
    private val permissions: Array<String>,
    private val nonceGenerator: NonceGenerator,
    private val handler: RuntimeHandler
) : PermissionRequestBase() {

    override val results: List<PermissionStatus>
        get() = permissions.map { permission ->
            when {
                ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED ->
                    PermissionStatus.Granted(permission)
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ->
                    PermissionStatus.Denied.ShouldShowRationale(permission)
                else -> PermissionStatus.RequestRequired(permission)
            }
        }

    override fun request() {
        if (activity.isFinishing) return
        handler.requestPermissions(permissions) { statuses ->
            listeners.toList().forEach { it.onResult(statuses) }
        }
    }
}
