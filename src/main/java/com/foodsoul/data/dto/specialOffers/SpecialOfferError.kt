package com.foodsoul.data.dto.specialOffers

/** Why a special offer does not apply now. */
enum class SpecialOfferError {
    /**
     * NONE is a value of its own, separate from a null onlineOfferError.
     */
    NONE,
    PROMO_COUNT,
    FIRST_PURCHASE,
    PROMO_REUSE,
    AUTHORIZED,
    WORK_WITH_BONUSES,
    DATE_WORK,
    DAY_WORK,
    TIME_WORK,
    SUM,
    ITEMS_IN_BASKET,
    CATEGORIES_IN_BASKET,
    PICKUP,
    DELIVERY,
    NO_ITEMS_FOR_FREE_ITEM,
    BIRTHDAY
}
