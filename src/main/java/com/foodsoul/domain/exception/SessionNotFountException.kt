package com.foodsoul.domain.exception

// Server errors 106, 119: the client's session is unknown; the client is signed out.
class SessionNotFountException : Exception()
