package com.foodsoul.domain.exception

// Server error 18: the action is allowed again only later; the message says when.
class LimitIntervalException(override val message: String) : Exception(message)
