/*
 * Builds and shows a two-button dialog saying the cart is below the minimum order sum. The dialog
 * names the cart items whose cartSettings.minimumSum flag is false and states the amount still
 * missing. The message is computed once, at construction, from the cart, the pickup choice and the
 * cart's discount, so a changed cart needs a new instance. Both buttons notify whatever listener
 * is set at the moment they are tapped.
 */
package app.basket2

import app.dialog.costString
import android.app.Dialog
import android.content.Context
import app.cart.BonusCalculator
import app.cart.TranslatedStrings
import app.dialog.createDialogWithMessage
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.dialog2.addTitledButton
import kz.FoodSoul.AtyrauHutorok.R
import app.basket.CartManager

class BasketMinSumDialog(
    context: Context,
    basket: CartManager
) {
    /**
     * Read only inside the button callbacks, so it may be assigned after construction; while it is
     * null, taps notify nobody.
     */
    var listener: BasketMinSumListener? = null

    private val dialog: Dialog = context.createDialogWithMessage(
        message = buildMessage(basket, LocationPrefs.isPickupSelected(), basket.discount)
    ) {
        addTitledButton(
            title = TranslatedStrings.getString(R.string.general_go_to_menu)
        ) { listener?.onGoToMenu() }
        addTitledButton(
            title = TranslatedStrings.getString(R.string.general_good)
        ) { listener?.onOk() }
    }

    fun show() {
        dialog.show()
    }

    private fun buildMessage(store: CartManager, isPickup: Boolean, usedBonus: Double): String {
        val itemList = store.items.filter { !it.cartSettings.minimumSum }

        var goods = ""
        itemList.forEach { item -> goods += "${item.name}, " }

        // The shortfall is the minimum sum for the chosen delivery mode minus the cart total after
        // bonuses, e.g. 5000 - 3800 = 1200.
        val sum = BonusCalculator.getMinimumDeliverySum(isPickup) - BonusCalculator.getSumAfterBonus(store, usedBonus)
        val price = sum.costString()

        val message: String = if (goods.isEmpty()) {
            String.format(TranslatedStrings.getString(R.string.basket_min_sum_error), price)
        } else {
            // Drops the trailing separator, so "Pizza, Cola, " becomes "Pizza, Cola".
            goods = goods.substring(0, goods.length - 2)
            String.format(TranslatedStrings.getString(R.string.basket_min_sum_error_in_price), goods, price)
        }

        val bonusSettings = SettingsPreferences.getBonusesSettings()
        // The bonus note is added only when bonus settings exist and their minimumSum is false;
        // null settings leave the message unchanged.
        return if (bonusSettings?.minimumSum == false) {
            "$message ${TranslatedStrings.getString(R.string.basket_min_sum_error_bonuses)}"
        } else {
            message
        }
    }

    interface BasketMinSumListener {
        fun onGoToMenu()
        fun onOk()
    }
}
