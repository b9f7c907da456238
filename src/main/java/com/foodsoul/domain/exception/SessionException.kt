package com.foodsoul.domain.exception

// Server error 134: the sign-in session is no longer valid.
class SessionException : Exception()
