package com.foodsoul.domain.exception

// Server error 105: the sign-in code is wrong.
class WrongSmsCodeException : Exception()
