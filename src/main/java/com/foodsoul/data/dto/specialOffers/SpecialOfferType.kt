/*
 * Gson turns the server's type string into one of these constants through its serialized name.
 * Each constant carries the string resource that describes it. SpecialOffer sorts the constants
 * into sets that drive its type predicates. The names of the sixteen discount constants start with
 * fixed_discount or percent_discount, which SpecialOfferTypeParser.isDiscount relies on.
 */
package com.foodsoul.data.dto.specialOffers

import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import kz.FoodSoul.AtyrauHutorok.R

/** What an offer gives; [messageRes] describes it (format arguments as SpecialOfferManager.getOfferDescription). */
enum class SpecialOfferType(@StringRes val messageRes: Int) {
    /**
     * In FREE_ITEM_TYPES and kept out of CONDITION_TYPES.
     */
    @SerializedName("free_item_to_choose")
    FREE_ITEM_TO_CHOOSE(R.string.special_offer_type_free_item_to_choose),

    /**
     * In FREE_ITEM_TYPES and CONDITION_TYPES.
     */
    @SerializedName("free_item_to_choose_if_buy_items")
    FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS(R.string.special_offer_type_free_item_to_choose_if_buy_items),

    /**
     * In FREE_ITEM_TYPES, CATEGORY_TYPES and CONDITION_TYPES.
     */
    @SerializedName("free_item_to_choose_if_buy_items_from_categories")
    FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES(R.string.special_offer_type_free_item_to_choose_if_buy_items_from_categories),

    /**
     * In FIXED_TYPES only; kept out of CONDITION_TYPES.
     */
    @SerializedName("fixed_discount_on_all_order")
    FIXED_DISCOUNT_ON_ALL_ORDER(R.string.special_offer_type_fixed_discount_on_all_order),

    /**
     * In PERCENT_TYPES only; kept out of CONDITION_TYPES.
     */
    @SerializedName("percent_discount_on_all_order")
    PERCENT_DISCOUNT_ON_ALL_ORDER(R.string.special_offer_type_percent_discount_on_all_order),

    /**
     * In FIXED_TYPES and MIN_PRICE_ITEM_TYPES, but not CONDITION_TYPES.
     */
    @SerializedName("fixed_discount_on_item_with_minimum_cost_in_cart")
    FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART(R.string.special_offer_type_fixed_discount_on_item_with_minimum_cost_in_cart),

    @SerializedName("percent_discount_on_item_with_minimum_cost_in_cart")
    PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART(R.string.special_offer_type_percent_discount_on_item_with_minimum_cost_in_cart),

    /**
     * In FIXED_TYPES, ON_ITEMS_TYPES, CATEGORY_TYPES and CONDITION_TYPES.
     */
    @SerializedName("fixed_discount_on_items_from_categories")
    FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES(R.string.special_offer_type_fixed_discount_on_items_from_categories),

    @SerializedName("percent_discount_on_items_from_categories")
    PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES(R.string.special_offer_type_percent_discount_on_items_from_categories),

    /**
     * In FIXED_TYPES, MIN_PRICE_ITEM_TYPES, CATEGORY_TYPES and CONDITION_TYPES.
     */
    @SerializedName("fixed_discount_on_item_with_minimum_cost_from_categories")
    FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES(R.string.special_offer_type_fixed_discount_on_item_with_minimum_cost_from_categories),

    @SerializedName("percent_discount_on_item_with_minimum_cost_from_categories")
    PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES(R.string.special_offer_type_percent_discount_on_item_with_minimum_cost_from_categories),

    /**
     * In FIXED_TYPES, ON_ITEMS_TYPES and CONDITION_TYPES.
     */
    @SerializedName("fixed_discount_on_items")
    FIXED_DISCOUNT_ON_ITEMS(R.string.special_offer_type_fixed_discount_on_items),

    @SerializedName("percent_discount_on_items")
    PERCENT_DISCOUNT_ON_ITEMS(R.string.special_offer_type_percent_discount_on_items),

    /**
     * In FIXED_TYPES, MIN_PRICE_ITEM_TYPES and CONDITION_TYPES.
     */
    @SerializedName("fixed_discount_on_item_with_minimum_cost_from_items")
    FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS(R.string.special_offer_type_fixed_discount_on_item_with_minimum_cost_from_items),

    @SerializedName("percent_discount_on_item_with_minimum_cost_from_items")
    PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS(R.string.special_offer_type_percent_discount_on_item_with_minimum_cost_from_items),

    /**
     * In FIXED_TYPES, NEXT_ITEM_TYPES and CONDITION_TYPES.
     */
    @SerializedName("fixed_discount_on_next_item")
    FIXED_DISCOUNT_ON_NEXT_ITEM(R.string.special_offer_type_fixed_discount_on_next_item),

    @SerializedName("percent_discount_on_next_item")
    PERCENT_DISCOUNT_ON_NEXT_ITEM(R.string.special_offer_type_percent_discount_on_next_item),

    /**
     * In FIXED_TYPES, NEXT_ITEM_TYPES, CATEGORY_TYPES and CONDITION_TYPES.
     */
    @SerializedName("fixed_discount_on_next_item_from_categories")
    FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES(R.string.special_offer_type_fixed_discount_on_next_item_from_categories),

    @SerializedName("percent_discount_on_next_item_from_categories")
    PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES(R.string.special_offer_type_percent_discount_on_next_item_from_categories),

    /**
     * In no set, and kept out of CONDITION_TYPES, so every SpecialOffer type predicate and
     * isDiscount return false for it.
     */
    @SerializedName("free_delivery")
    FREE_DELIVERY(R.string.special_offer_type_free_delivery)
}
