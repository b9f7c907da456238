/*
 * Function object that builds a new TextDataValidator on every call.
 */
package app.screens

import app.cart.TextDataValidator

internal object PhoneCodeRepositoryFactory : () -> TextDataValidator {
    override operator fun invoke(): TextDataValidator {
        return TextDataValidator()
    }
}
