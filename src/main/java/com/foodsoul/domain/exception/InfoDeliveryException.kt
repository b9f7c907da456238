package com.foodsoul.domain.exception

// Server error 5: the delivery data of the chain or branch is broken.
class InfoDeliveryException : Exception()
