package com.foodsoul.domain.exception

// Server error 182: pickup is not available now; the server's text.
class PickupsNotWorkException(message: String?) : Exception(message)
