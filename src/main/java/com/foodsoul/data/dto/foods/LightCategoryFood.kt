package com.foodsoul.data.dto.foods

/** A category as a label of the horizontal category bar (shown by CategoryLabelItemView). */
data class LightCategoryFood(
    val id: Int,
    val name: String
)
