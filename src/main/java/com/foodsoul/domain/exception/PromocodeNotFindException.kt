package com.foodsoul.domain.exception

// Server error 172: no such promo code; the server's text.
class PromocodeNotFindException(message: String?) : Exception(message)
