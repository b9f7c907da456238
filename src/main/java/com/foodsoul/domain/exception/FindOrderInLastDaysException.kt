package com.foodsoul.domain.exception

// Server error 124: no such order among the recent ones.
class FindOrderInLastDaysException : Exception()
