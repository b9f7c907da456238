/*
 * An enum with one constant, NOT_OPEN, and no serialized names.
 */
package com.foodsoul.data.dto

enum class AppFragmentStatus {
    NOT_OPEN
}
