package com.foodsoul.data.ws.response

// Whether the device was unregistered from the previous country (isSuccess).
class UnregisterAppResponse : BaseResponse<Any>()
