package app.cart

import android.content.Context
import app.basket.CartManager
import app.basket2.BasketMinSumDialog
import app.menu.MenuNavigator
import com.foodsoul.data.dto.leftmenu.MenuTypeItem

/**
 * The last gates between the basket and the order form: the shop must take the order (open, or pre-order)
 * and the basket must reach the minimum sum; otherwise the matching dialog is shown.
 */
class OrderManager(private val basket: CartManager) {

    /** Whether an order can be made of the basket now; shows why not when it cannot. */
    fun canCreateOrder(context: Context?): Boolean {
        // Without a context no reason can be shown, so no order.
        context ?: return false
        // An empty basket is refused with no dialog.
        if (basket.isEmpty || !OrderGate.checkOrderAllowed(context)) return false
        // The dialog lets the user go back to the menu tab. That works only when the context is a
        // MenuNavigator.
        if (!BonusCalculator.isMinimumSumReached(basket)) {
            val dialog = BasketMinSumDialog(context, basket)
            dialog.listener = object : BasketMinSumDialog.BasketMinSumListener {
                override fun onGoToMenu() {
                    (context as? MenuNavigator)?.setCurrentItem(MenuTypeItem.MENU)
                }

                override fun onOk() {
                    // The user stays in the basket to add more
                }
            }
            dialog.show()
            return false
        }
        return true
    }

    /** Whether the order is blocked now (shop closed, minimum sum not reached); the reason is shown. */
    fun isOrderBlocked(context: Context?): Boolean = !canCreateOrder(context)
}
