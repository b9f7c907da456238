package com.foodsoul.data.ws.response

// Whether the device (push token, location) was registered (isSuccess).
class SendStaticResponse : BaseResponse<Any>()
