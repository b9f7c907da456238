package com.foodsoul.domain.exception

// The request did not reach the server or its answer could not be read.
class NoInternetException : Exception()
