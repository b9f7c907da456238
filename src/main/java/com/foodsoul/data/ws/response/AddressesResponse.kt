package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.address.Address

// The client's saved delivery addresses.
class AddressesResponse : BaseResponse<List<Address>>()
