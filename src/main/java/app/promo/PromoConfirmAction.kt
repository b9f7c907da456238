package app.promo

import app.dialog.ResourceStrings
import app.navigation.ScreenRegistry

object PromoConfirmAction : () -> Unit {
    override fun invoke() {
        ResourceStrings.navigator.navigateTo(ScreenRegistry.getMenuScreen(), false)
    }
}
