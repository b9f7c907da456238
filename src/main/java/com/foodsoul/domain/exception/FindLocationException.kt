package com.foodsoul.domain.exception

// Server errors 14, 102: the stored district or pickup point no longer exists.
class FindLocationException : Exception()
