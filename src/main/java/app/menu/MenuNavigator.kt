package app.menu

import com.foodsoul.data.dto.leftmenu.MenuTypeItem

/**
 * By default the item is set without animation and with state update.
 */
interface MenuNavigator {

    /**
     * Set current item
     *
     * @param item menu item
     */
    fun setCurrentItem(item: MenuTypeItem, smoothScroll: Boolean = false, updateState: Boolean = true)
}
