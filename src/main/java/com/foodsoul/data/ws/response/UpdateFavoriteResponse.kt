package com.foodsoul.data.ws.response

// The answer to updating the favourite items.
class UpdateFavoriteResponse : BaseResponse<Any>()
