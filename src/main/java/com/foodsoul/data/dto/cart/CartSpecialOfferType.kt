/*
 * How a special offer's discount amount is applied: as money or as a percent of the cost.
 */
package com.foodsoul.data.dto.cart

enum class CartSpecialOfferType {
    DISCOUNT_FIXED,
    DISCOUNT_PERCENT
}
