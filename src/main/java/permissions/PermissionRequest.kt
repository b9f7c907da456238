/*
 * Declares a permission request: request() starts it, results holds the statuses as
 * PermissionStatus items, and each ResultListener added through addListener is meant to receive
 * them. Four deprecated legacy listener interfaces keep older callbacks that take a permission
 * name array, and one of them also passes a Nonce. New code should use ResultListener, which takes
 * the status list.
 */
package permissions

import nonce.Nonce
import status.PermissionStatus

interface PermissionRequest {


    @Deprecated(
        message = "Use the listener PermissionRequest.Listener instead."
    )
    interface LegacyPermissionListener {
        @Deprecated(
            message = "Use the method [PermissionRequest.Listener.onPermissionsResult(List<PermissionStatus>) instead."
        )
        fun onPermissionsResult(permissions: Array<out String>)
    }

    @Deprecated(
        message = "Use the listener PermissionRequest.Listener instead."
    )
    /**
     * Same method signature as LegacyPermissionListener and LegacyGrantListener, so one class
     * implementing several of them satisfies all of them with a single override.
     */
    interface LegacyRationaleListener {
        @Deprecated(
            message = "Use the method [PermissionRequest.Listener.onPermissionsResult(List<PermissionStatus>) instead."
        )
        fun onPermissionsResult(permissions: Array<out String>)
    }

    @Deprecated(
        message = "Use the listener PermissionRequest.Listener instead."
    )
    interface LegacyGrantListener {
        @Deprecated(
            message = "Use the method [PermissionRequest.Listener.onPermissionsResult(List<PermissionStatus>) instead."
        )
        fun onPermissionsResult(permissions: Array<out String>)
    }

    @Deprecated(
        message = "Use the listener PermissionRequest.Listener instead."
    )
    interface LegacyNonceListener {
        @Deprecated(
            message = "Use the method [PermissionRequest.Listener.onPermissionsResult(List<PermissionStatus>) instead."
        )
        fun onPermissionsResultWithNonce(
            permissions: Array<out String>,
            nonce: Nonce
        )
    }

    val results: List<PermissionStatus>

    fun request()

    /**
     * Declared as a fun interface, so a Kotlin lambda can be passed directly to addListener.
     */
    fun interface ResultListener {
        fun onResult(result: List<PermissionStatus>)
    }

    fun addListener(listener: ResultListener)
}
