package com.foodsoul.data.ws.response

// The answer to the app version check.
class VersionAppResponse : BaseResponse<Any>()
