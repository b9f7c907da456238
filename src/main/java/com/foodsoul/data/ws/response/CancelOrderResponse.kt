package com.foodsoul.data.ws.response

// Whether the order was cancelled (isSuccess).
class CancelOrderResponse : BaseResponse<Any>()
