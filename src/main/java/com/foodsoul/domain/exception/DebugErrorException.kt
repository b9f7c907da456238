package com.foodsoul.domain.exception

// A server error caused by a bug in the request; the message is the error code.
class DebugErrorException(code: String) : Exception(code)
