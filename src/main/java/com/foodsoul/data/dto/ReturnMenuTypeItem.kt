/*
 * Two constants, ORDER_DETAILS and ADDRESS_LIST, with no data or serialized names.
 */
package com.foodsoul.data.dto

enum class ReturnMenuTypeItem {
    ORDER_DETAILS,
    ADDRESS_LIST
}
