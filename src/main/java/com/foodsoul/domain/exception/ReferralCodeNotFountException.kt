package com.foodsoul.domain.exception

// Server error 139: no such referral code.
class ReferralCodeNotFountException : Exception()
