/*
 * The kinds of location list row; district is the only one.
 */
package com.foodsoul.data.dto.locations

enum class LocationModelType {
    DISTRICT
}
