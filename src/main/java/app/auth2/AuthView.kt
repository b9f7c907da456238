/*
 * Contract for an authentication screen: it holds the available auth methods and the current
 * AuthStep, receives auth results, and shows the pin, sign-up or field-error views.
 */
package app.auth2

import app.ui2.ConfirmCallbacks
import com.foodsoul.data.dto.FieldError
import com.foodsoul.data.dto.auth.AuthDto
import com.foodsoul.data.dto.auth.AuthMethods

interface AuthView: ConfirmCallbacks {
    val authMethods: AuthMethods?

    fun setAuthMethods(authMethods: AuthMethods?)
    fun observeAuth(callback: (AuthDto) -> Unit)
    fun onAuthorized(authDto: AuthDto?)
    var state: AuthStep
    fun showPinScreen()
    fun showSignUp()
    fun showFieldError(fieldError: FieldError?)
}
