package nonce

import permissions.PermissionRequest

// Hands out nonces that send the same request again, once.
class DefaultNonceGenerator : NonceGenerator {

    /**
     * Each call gives a fresh nonce. permissions is ignored, because the request already holds its
     * own.
     */
    override fun provideNonce(request: PermissionRequest, permissions: Array<out String>): Nonce =
        RequestAgainNonce(request)

    private class RequestAgainNonce(private val request: PermissionRequest) : Nonce {

        private var used = false

        override fun use() {
            if (used) return
            used = true
            request.request()
        }
    }
}
