package app.permission

import permissions.PermissionRequest
import runtime.RuntimeHandlerProvider

/**
 * Defines a builder to create [PermissionRequest][permissions.PermissionRequest] instances.
 */
interface PermissionRequestBuilder {
    /**
     * Defines the [runtime handler][runtime.RuntimeHandler] factory responsible for
     * creating the necessary objects to request runtime permissions.
     *
     * @param runtimeHandlerProvider The factory object.
     * @return Itself.
     */
    fun withRuntimeHandlerProvider(runtimeHandlerProvider: RuntimeHandlerProvider): PermissionRequestBuilder

    /**
     * Creates and returns a [PermissionRequest].
     *
     * @return The request object.
     */
    fun build(): PermissionRequest
}
