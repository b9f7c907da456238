package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.bonuses.BonusReport

// A page of the client's bonus accruals and withdrawals.
class ClientBonusesResponse : BaseResponse<List<BonusReport>>()
