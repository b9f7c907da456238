package app.historydetails

import com.foodsoul.data.dto.leftmenu.MenuTypeItem

class OpenMenuAndBasketAction(private val fragment: OrderDetailsFragment) : () -> Unit {

    override fun invoke() {
        openMenuAndBasket()
    }

    private fun openMenuAndBasket() {
        fragment.mainActivity?.setCurrentItem(MenuTypeItem.MENU)
        fragment.mainActivity?.setCurrentItem(MenuTypeItem.BASKET)
    }
}
