package com.foodsoul.data.dto.push

/** A feedback event passed to the open screen through MenuBridge. */
enum class FeedbackType
