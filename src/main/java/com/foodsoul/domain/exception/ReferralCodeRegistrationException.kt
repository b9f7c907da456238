package com.foodsoul.domain.exception

// Server error 140: the referral code can no longer be used at registration.
class ReferralCodeRegistrationException : Exception()
