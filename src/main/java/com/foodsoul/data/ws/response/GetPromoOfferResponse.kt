package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.specialOffers.SpecialOffer

// The special offer a promo code opens; no data when the code is unknown.
class GetPromoOfferResponse : BaseResponse<SpecialOffer>()
