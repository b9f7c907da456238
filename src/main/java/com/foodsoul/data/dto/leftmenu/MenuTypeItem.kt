package com.foodsoul.data.dto.leftmenu

/** A section of the side or bottom menu. */
enum class MenuTypeItem {
    /**
     * Used as the type of each menu row (MenuItem.type).
     */
    HEADER,
    PROFILE,
    LOCATION,
    MENU,
    SALE,
    BASKET,
    ORDER_HISTORY,
    REVIEWS,
    CHAT,
    NOTIFICATION,
    ABOUT,
    ABOUT_APP,
    VACANCIES,
    PHONE,
    SOCIALS
}
