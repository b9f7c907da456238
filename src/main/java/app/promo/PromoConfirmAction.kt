/*
 * Singleton action that sends the router to the menu screen when invoked.
 */
package app.promo

import app.dialog.ResourceStrings
import app.navigation.ScreenRegistry
import app.dialog.getRouter

object PromoConfirmAction : () -> Unit {
    override fun invoke() {
        getRouter().navigateTo(ScreenRegistry.menuScreen(), false)
    }
}
