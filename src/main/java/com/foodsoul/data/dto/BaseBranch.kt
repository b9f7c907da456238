/*
 * Gson-mapped fields shared by branch types: ids, name, phone, work time and the city currency
 * with its rounding rule.
 */
package com.foodsoul.data.dto

import com.foodsoul.data.dto.delivery.WorkTime
import com.google.gson.annotations.SerializedName
import java.math.RoundingMode

/** A place that takes orders: a delivery district or a pickup point. */
abstract class BaseBranch {

    @SerializedName("id")
    val id: Int = 0

    @SerializedName("branch_id")
    val branchId: Int = 0

    @SerializedName("chain_id")
    val chainId: Int? = null

    @SerializedName("name")
    val name: String = ""

    @SerializedName("phone")
    val phone: String? = null

    @SerializedName("work_time")
    val workTime: WorkTime? = null

    @SerializedName("city_currency")
    val cityCurrency: CityCurrency? = null

    class CityCurrency(
        @SerializedName("round")
        val round: Round? = null
    )

    /**
     * Gson maps enumMode by constant name, since RoundingMode has no serialized names: JSON
     * "HALF_UP" becomes RoundingMode.HALF_UP. precision is read as an integer.
     */
    class Round(
        @SerializedName("precision")
        val precision: Int? = null,
        @SerializedName("enum_mode")
        val enumMode: RoundingMode? = null
    )
}
