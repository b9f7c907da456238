/*
 * Turns a branch data response into a MenuFood. The response's items and modifiers first go to
 * ModifierGrouper, then the same items, the categories (or an empty list) and the favourite ids go
 * to the menu creator.
 */
package menu.builder

import app.cart2.MenuBuilder as MenuCreator
import app.cart2.ModifierGrouper
import com.foodsoul.data.dto.foods.MenuFood
import com.foodsoul.data.ws.response.BranchDataResponse

object MenuBuilder {

    fun buildMenu(
        response: BranchDataResponse,
        favoriteIds: List<Int>?
    ): MenuFood {
        val modifierGrouper = ModifierGrouper()
        modifierGrouper.assignModifiersToFoods(
            response.getItems().orEmpty(),
            response.modifiers
        )
        val menuCreator = MenuCreator()
        return menuCreator.createMenu(
            response.getItems().orEmpty(),
            response.categories ?: mutableListOf(),
            favoriteIds
        )
    }

}
