package com.foodsoul.domain.exception

// Server error 9: the captcha answer is wrong.
class WrongCaptchaException : Exception()
