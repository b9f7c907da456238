package com.foodsoul.domain.exception

// Server error 183: delivery is not available now; the server's text.
class DistrictsNotWorkException(message: String?) : Exception(message)
