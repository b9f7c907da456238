package com.foodsoul.domain.exception

// A failure without a known cause; the message is the error code.
class UnknownException(code: String) : Exception(code)
