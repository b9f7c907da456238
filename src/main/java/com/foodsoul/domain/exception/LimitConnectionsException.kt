package com.foodsoul.domain.exception

// Server error 21: too many requests from this device.
class LimitConnectionsException : Exception()
