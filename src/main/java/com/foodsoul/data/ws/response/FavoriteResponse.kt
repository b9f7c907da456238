package com.foodsoul.data.ws.response

// The ids of the client's favourite items.
class FavoriteResponse : BaseResponse<List<Int>>()
