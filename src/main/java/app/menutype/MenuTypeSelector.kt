/*
 * Declares a single operation for setting the current menu type item.
 */
package app.menutype

import com.foodsoul.data.dto.leftmenu.MenuTypeItem

interface MenuTypeSelector {

    fun setCurrentType(item: MenuTypeItem, animated: Boolean = false, notify: Boolean = true): Boolean
}
