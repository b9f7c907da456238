/*
 * Shared listener storage for permission requests; subclasses read the set to deliver results.
 */
package permissions

internal abstract class PermissionRequestBase : PermissionRequest {
    /**
     * A set, so adding the same listener twice keeps only one entry and it is not notified twice.
     */
    protected val listeners = mutableSetOf<PermissionRequest.ResultListener>()
    protected val legacyPermissionListener: PermissionRequest.LegacyPermissionListener? = null
    protected val legacyRationaleListener: PermissionRequest.LegacyRationaleListener? = null
    protected val legacyGrantListener: PermissionRequest.LegacyGrantListener? = null
    protected val legacyNonceListener: PermissionRequest.LegacyNonceListener? = null

    override fun addListener(listener: PermissionRequest.ResultListener) {
        listeners.add(listener)
    }
}
