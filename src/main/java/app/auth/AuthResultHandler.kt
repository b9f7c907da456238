/*
 * Picks which AuthCodeFragment action handles an AuthDto, based on the step and the current auth
 * method, and fits any (AuthDto) -> Unit callback slot.
 */
package app.auth

import app.auth2.AuthStep
import com.foodsoul.data.dto.auth.AuthDto
import com.foodsoul.data.dto.auth.AuthMethodTypes

internal class AuthResultHandler internal constructor(
    private val step: AuthStep,
    private val fragment: AuthCodeFragment,
) : (AuthDto) -> Unit {

    override fun invoke(auth: AuthDto) {
        with(auth) {
            if (step != AuthStep.SIGN_UP) {
                // Outside sign-up, Telegram opens a link and call-to-number dials; a null or other
                // method falls back to requestAuth.
                when (methods?.current) {
                    AuthMethodTypes.TELEGRAM -> fragment.openLink(auth)
                    AuthMethodTypes.CALL_TO_NUMBER -> fragment.dialPhone(auth)
                    else -> fragment.requestAuth(auth)
                }
            } else {
                fragment.requestAuth(auth)
            }
        }
    }
}
