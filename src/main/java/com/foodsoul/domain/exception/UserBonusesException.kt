package com.foodsoul.domain.exception

// Server error 173: the bonuses cannot be spent so; the server's text.
class UserBonusesException(message: String?) : Exception(message)
