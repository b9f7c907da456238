/*
 * Carries delivery rules parsed from JSON: a minimum order sum and a delivery time, each with an
 * alternative value, an enabling flag and day or time-period lists, plus the free-delivery
 * threshold, the delivery cost and a paid-delivery flag. Every constructor parameter has a
 * default, so an object built without arguments holds nulls, false and 0.
 */
package com.foodsoul.data.dto.delivery

import com.google.gson.annotations.SerializedName

class DeliverySettings(
    @SerializedName("min_order_amount")
    val minOrderAmount: Double? = null,
    @SerializedName("other_min_order_amount")
    val otherMinOrderAmount: Double? = null,
    @SerializedName("other_minimum_order_amount_enabled")
    val isOtherMinimumOrderAmountEnabled: Boolean = false,
    /** Days of week of the other minimum, as CalendarUtils.getDayOfWeek. */
    @SerializedName("other_min_order_amount_days")
    val otherMinOrderAmountDays: List<Int>? = null,
    @SerializedName("other_minimum_order_amount_periods")
    val otherMinimumOrderAmountPeriods: List<TimePeriod>? = null,
    /** Minutes. */
    @SerializedName("delivery_time")
    val deliveryTime: Int = 0,
    @SerializedName("other_delivery_time")
    val otherDeliveryTime: Int = 0,
    @SerializedName("other_delivery_time_enabled")
    val isOtherDeliveryTimeEnabled: Boolean? = null,
    @SerializedName("other_delivery_time_periods")
    val otherDeliveryTimePeriods: List<TimePeriod>? = null,
    @SerializedName("min_sum_free_delivery")
    val minSumFreeDelivery: Double? = null,
    @SerializedName("delivery_cost")
    val deliveryCost: Double? = null,
    @SerializedName("paid_delivery_enabled")
    val isPaidDeliveryEnabled: Boolean? = null
)
