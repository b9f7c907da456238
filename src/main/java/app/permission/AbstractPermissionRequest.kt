package app.permission

import nonce.DefaultNonceGenerator
import nonce.NonceGenerator
import permissions.PermissionRequest
import runtime.RuntimeHandlerProvider

/**
 * Defines a basic builder to create [PermissionRequest][permissions.PermissionRequest] instances.
 */
abstract class AbstractPermissionRequest : PermissionRequestBuilder {
    // The requested permissions names.
    private var permissions: Array<String>? = null
    // The factory instance responsible for creating the runtime permissions nonce.
    private var nonceGenerator: NonceGenerator? = null
    /**
     * Factory for the runtime handler; build() throws if this is still null, so it must be set
     * first.
     */
    private var runtimeHandlerProvider: RuntimeHandlerProvider? = null


    /**
     * Adds a list of permissions to the request to be created.
     *
     * @param firstPermission The first permission name to add.
     * @param otherPermissions The next permissions names to add.
     * @return Itself.
     */
    open fun withPermissions(firstPermission: String, vararg otherPermissions: String): PermissionRequestBuilder {
        // Slot 0 gets firstPermission and the varargs follow in order, so ("a", "b") gives [a, b];
        // calling again replaces the list instead of appending.
        permissions = Array(otherPermissions.size + 1) { if (it == 0) firstPermission else otherPermissions[it - 1] }
        return this
    }

    /**
     * Defines the [runtime handler][runtime.RuntimeHandler] factory responsible for
     * creating the necessary objects to request runtime permissions.
     *
     * @param runtimeHandlerProvider The factory object.
     * @return Itself.
     */
    override fun withRuntimeHandlerProvider(runtimeHandlerProvider: RuntimeHandlerProvider): PermissionRequestBuilder {
        this.runtimeHandlerProvider = runtimeHandlerProvider
        return this
    }

    /**
     * Creates and returns a [PermissionRequest], according to the provided attributes (if any).
     *
     * @return The request object.
     */
    override fun build(): PermissionRequest {
        // Checked before the handler, so if both are missing the error names the permissions.
        val names = permissions ?: throw IllegalArgumentException("The permissions names are necessary.")
        // Falls back to a new DefaultNonceGenerator when none was supplied.
        val nonce = nonceGenerator ?: DefaultNonceGenerator()
        val handlerProvider = runtimeHandlerProvider
            ?: throw IllegalArgumentException("A runtime handler is necessary to request the permissions.")
        return createRequest(names, nonce, handlerProvider)
    }

    /** Abstract method for subclasses have the necessary code to build a request. */
    protected abstract fun createRequest(
        permissions: Array<String>,
        nonceGenerator: NonceGenerator,
        runtimeHandlerProvider: RuntimeHandlerProvider
    ): PermissionRequest
}
