package com.foodsoul.domain.exception

// Server error 108: an ordered item no longer exists; the message is the item's name.
class FindItemException(name: String) : Exception(name)
