package nonce

/**
 * A one-time permission to ask again for permissions the user was told why they are needed
 * (handed to [permissions.PermissionRequest.LegacyNonceListener]).
 */
interface Nonce {

    // Asks for the permissions again; only the first call does so
    fun use()
}
