package com.foodsoul.data.dto.push

/** The kind of a push notification. */
enum class PushType
