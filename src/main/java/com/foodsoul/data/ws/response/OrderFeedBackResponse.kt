package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.feedback.OrderFeedback

// The client's orders still waiting for feedback.
class OrderFeedBackResponse : BaseResponse<List<OrderFeedback>>()
