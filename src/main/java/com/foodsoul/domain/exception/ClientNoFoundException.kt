package com.foodsoul.domain.exception

// The server does not know the signed-in client.
class ClientNoFoundException : Exception()
