package com.foodsoul.data.ws.response

// An answer that only says whether the action was done (isSuccess).
class SuccessResponse : BaseResponse<Any>()
