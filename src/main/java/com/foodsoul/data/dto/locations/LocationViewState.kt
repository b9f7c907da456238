package com.foodsoul.data.dto.locations

/** What the location screen changed. */
enum class LocationViewState {
    /**
     * Ordered from the widest change to none.
     */
    FIRST_START,
    CHANGED_COUNTY,
    CHANGED_CITY,
    CHANGED_NOTHING
}
