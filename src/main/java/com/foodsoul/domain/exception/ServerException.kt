package com.foodsoul.domain.exception

// Any other server error, with the server's text.
class ServerException(message: String) : Exception(message)
