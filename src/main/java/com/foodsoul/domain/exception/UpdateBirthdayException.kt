package com.foodsoul.domain.exception

// Server error 138: the date of birth can no longer be changed.
class UpdateBirthdayException : Exception()
