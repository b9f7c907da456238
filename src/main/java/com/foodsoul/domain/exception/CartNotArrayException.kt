package com.foodsoul.domain.exception

// Server error 19: the basket sent with the order is not a list.
class CartNotArrayException : Exception()
