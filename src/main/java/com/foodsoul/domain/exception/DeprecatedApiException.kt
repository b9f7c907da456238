package com.foodsoul.domain.exception

// Server error 2: this app version's API is no longer served; the app must be updated.
class DeprecatedApiException : Exception()
