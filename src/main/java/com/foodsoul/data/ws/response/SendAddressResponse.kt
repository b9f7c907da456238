package com.foodsoul.data.ws.response

// The answer to saving or deleting an address.
class SendAddressResponse : BaseResponse<Any>()
