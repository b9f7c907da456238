package com.foodsoul.data.ws.response

// The answer to a job application.
class NewCandidateResponse : BaseResponse<Any>()
