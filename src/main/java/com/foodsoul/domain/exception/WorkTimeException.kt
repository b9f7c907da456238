package com.foodsoul.domain.exception

// Server error 104: the branch does not take orders at this time.
class WorkTimeException : Exception()
