package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.chat.Message

// Chat messages with the support operator.
class GetChatResponse : BaseResponse<List<Message>>()
