package com.foodsoul.domain.exception

// Server error 8: a captcha must be solved first.
class InitCaptchaException : Exception()
