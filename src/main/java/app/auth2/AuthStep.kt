/*
 * Lists the stages an authentication flow can be in.
 */
package app.auth2

enum class AuthStep {
    SIGN_UP, PIN, TELEGRAM, SUCCESS, PHONE_CALL
}
