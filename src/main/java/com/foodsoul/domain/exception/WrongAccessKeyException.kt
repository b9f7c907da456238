package com.foodsoul.domain.exception

// Server error 3: the device's access token is missing or expired; the device authorizes again.
class WrongAccessKeyException(message: String?) : Exception(message)
