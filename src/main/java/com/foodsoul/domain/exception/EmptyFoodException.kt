package com.foodsoul.domain.exception

// The branch answered with no menu items.
class EmptyFoodException : Exception()
