package com.foodsoul.domain.exception

// Server error 107: fewer of an item are left than were ordered.
class FoodNotStockException(
    val foodName: String,
    val stockCount: Int,
    val neededCount: Int
) : Exception(foodName)
