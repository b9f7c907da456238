package app.permission

import android.app.Activity
import android.os.Build
import legacy.LegacyPermissionRequest
import nonce.NonceGenerator
import permissions.PermissionRequest
import runtime.RuntimeHandlerProvider
import runtime.RuntimePermissionRequest

/**
 * Defines a builder to create [PermissionRequest][permissions.PermissionRequest] instances to
 * request permissions from an [Activity].
 */
class ActivityPermissionRequest(private val activity: Activity) : AbstractPermissionRequest() {

    /**
     * Creates and returns a [PermissionRequest], according to the provided attributes (if any).
     *
     * @return The request object.
     */
    override fun createRequest(
        permissions: Array<String>,
        nonceGenerator: NonceGenerator,
        runtimeHandlerProvider: RuntimeHandlerProvider
    ): PermissionRequest = when {
        // Android grants permissions at runtime from M (API 23). Older versions get a legacy
        // request, and the handler provider is never asked for a handler.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> RuntimePermissionRequest(
            activity,
            permissions,
            nonceGenerator,
            runtimeHandlerProvider.getRuntimeHandler()
        )
        else -> LegacyPermissionRequest(activity, permissions)
    }
}
