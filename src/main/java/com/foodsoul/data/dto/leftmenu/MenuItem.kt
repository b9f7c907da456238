package com.foodsoul.data.dto.leftmenu

import androidx.annotation.DrawableRes

/** A row of the side menu. */
open class MenuItem(
    val type: MenuTypeItem,
    val title: String,
    @DrawableRes val iconResId: Int
) {
    /**
     * False by default; callers set it to emphasise a row.
     */
    var bold: Boolean = false
}
