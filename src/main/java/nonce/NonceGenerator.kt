package nonce

import permissions.PermissionRequest

// Makes the [Nonce] a permission request hands out when it has to explain its permissions first.
interface NonceGenerator {

    /**
     * A call may return a new nonce each time; DefaultNonceGenerator always does.
     */
    fun provideNonce(request: PermissionRequest, permissions: Array<out String>): Nonce
}
