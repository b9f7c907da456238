package com.foodsoul.data.ws.response

// Whether the feedback was accepted (isSuccess).
class SendFeedBackResponse : BaseResponse<Any>()
