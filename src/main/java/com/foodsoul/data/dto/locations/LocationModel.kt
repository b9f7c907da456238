/*
 * A location list row whose constructor values are exposed under model-prefixed names.
 */
package com.foodsoul.data.dto.locations

import androidx.annotation.DrawableRes

/** A row of a location list. */
class LocationModel(
    id: String,
    type: LocationModelType,
    @DrawableRes icon: Int,
    val name: String
) {
    val modelId: String = id
    val modelType: LocationModelType = type

    @DrawableRes
    val iconResId: Int = icon
}
