/*
 * When invoked, switches the fragment's router to the menu item and then to the basket item; a
 * null routerAccess() makes either step a no-op.
 */
package app.historydetails

import com.foodsoul.data.dto.leftmenu.MenuTypeItem

class OpenMenuAndBasketAction(private val fragment: OrderDetailsFragment) : () -> Unit {

    override fun invoke() {
        openMenuAndBasket()
    }

    private fun openMenuAndBasket() {
        fragment.routerAccess()?.setCurrentItem(MenuTypeItem.MENU)
        fragment.routerAccess()?.setCurrentItem(MenuTypeItem.BASKET)
    }
}
