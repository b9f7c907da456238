package com.foodsoul.data.dto.feedback

/** The rating of a review; sent lower-cased as its "status". */
enum class FeedBackType {
    /**
     * Two ratings only; lower-cased they read good and bad.
     */
    GOOD,
    BAD
}
