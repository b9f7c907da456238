package com.foodsoul.data.dto.feedback

import java.util.Locale

/** Whose reviews to load: the client's own or everybody's. */
enum class FeedbackFor {
    CLIENT,
    ALL;

    /**
     * Locale.US keeps the lower-cased name the same whatever the device locale.
     */
    fun getLowerName(): String = name.lowercase(Locale.US)
}
