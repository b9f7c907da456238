package com.foodsoul.domain.exception

// Server error 101: the chain is switched off.
class ChainNotWorkException : Exception()
