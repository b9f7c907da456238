package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.Client

// The signed-in client's profile.
class ClientResponse : BaseResponse<Client>()
