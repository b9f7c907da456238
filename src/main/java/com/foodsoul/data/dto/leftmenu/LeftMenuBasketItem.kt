package com.foodsoul.data.dto.leftmenu

import androidx.annotation.DrawableRes

/** The basket row of the side menu, showing the basket's [cost]. */
class LeftMenuBasketItem(
    title: String,
    @DrawableRes iconResId: Int
) : MenuItem(MenuTypeItem.BASKET, title, iconResId) {
    /**
     * Starts at 0.0 and is set from outside.
     */
    var cost: Double = 0.0
}
