package com.foodsoul.data.ws.response

// The chain's legal documents.
class DocumentsResponse : BaseResponse<Any>()
