package com.foodsoul.data.dto.pickup

/** Ordering settings of a pickup point. */
class PickupSettings
