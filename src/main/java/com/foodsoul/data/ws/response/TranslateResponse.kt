package com.foodsoul.data.ws.response

// Server-side overrides of the app's strings, by resource entry name.
class TranslateResponse : BaseResponse<Map<String, String>>()
