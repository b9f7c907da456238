/*
 * Starts a permission request builder on a fragment's host activity, wiring in the permissions and
 * a RuntimeHandlerProvider on that activity's fragment manager.
 */
package permissions

import androidx.fragment.app.Fragment
import app.permission.ActivityPermissionRequest
import app.permission.PermissionRequestBuilder
import runtime.RuntimeHandlerProvider

// Builds the permission requests a screen makes (through its activity)
object PermissionBuilder {

    fun of(fragment: Fragment, firstPermission: String, vararg otherPermissions: String): PermissionRequestBuilder {
        // requireActivity throws when the fragment is not attached, so call this only while it is
        // attached.
        val activity = fragment.requireActivity()
        return ActivityPermissionRequest(activity)
            .withPermissions(firstPermission, *otherPermissions)
            .withRuntimeHandlerProvider(RuntimeHandlerProvider(activity.supportFragmentManager))
    }
}
