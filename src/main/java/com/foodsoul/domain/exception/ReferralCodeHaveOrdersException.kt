package com.foodsoul.domain.exception

// Server error 135: a referral code is only for clients without orders.
class ReferralCodeHaveOrdersException : Exception()
