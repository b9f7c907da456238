package com.foodsoul.data.ws.response

// The chain's legal documents (the privacy policy among them).
class DocumentsResponse : BaseResponse<List<Any>>()
