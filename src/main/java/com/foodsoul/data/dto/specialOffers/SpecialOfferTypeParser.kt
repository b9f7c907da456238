package com.foodsoul.data.dto.specialOffers

object SpecialOfferTypeParser {

    /** Whether [type], an offer type as the server names it, is a fixed or percent discount. */
    fun isDiscount(type: String?): Boolean {
        val name = type?.lowercase() ?: return false
        // A prefix match, so any type that starts with either name counts; null is never a
        // discount.
        return name.startsWith("fixed_discount") || name.startsWith("percent_discount")
    }
}
