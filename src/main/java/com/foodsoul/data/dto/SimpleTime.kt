/*
 * Hours and minutes as a data class, so equal pairs compare equal.
 */
package com.foodsoul.data.dto

data class SimpleTime(
    val hours: Int,
    val minutes: Int
)
