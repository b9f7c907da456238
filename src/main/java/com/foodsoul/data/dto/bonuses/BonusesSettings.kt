package com.foodsoul.data.dto.bonuses

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so an absent key leaves null, not false.
 */
class BonusesSettings(
    @SerializedName("enable")
    val enable: Boolean? = null,
    @SerializedName("referral_enable")
    val referralEnable: Boolean? = null,
    @SerializedName("show_reports")
    val showReports: Boolean? = null,
    /** Whether paid bonuses count towards the minimum order sum. */
    @SerializedName("minimum_sum")
    val minimumSum: Boolean? = null,
    /** Whether paid bonuses count towards the free delivery sum. */
    @SerializedName("free_delivery")
    val freeDelivery: Boolean? = null,
    @SerializedName("rule_settings")
    val ruleSettings: RuleSettings? = null
) {

    class RuleSettings(
        @SerializedName("withdraw")
        val withdraw: Withdraw? = null,
        @SerializedName("accrual")
        val accrual: Accrual? = null
    )

    /**
     * For example, items 30 lets bonuses pay at most 30 of an items' sum of 100.
     */
    class Withdraw(
        /** Percent of the items' sum that bonuses may pay. */
        @SerializedName("items")
        val items: Int? = null
    )

    /**
     * For example, itemsPercent 5.0 on an item costing 200 accrues 10 bonuses.
     */
    class Accrual(
        /** Percent of an item's sum accrued as bonuses. */
        @SerializedName("items_percent")
        val itemsPercent: Double? = null,
        @SerializedName("decrease")
        val decrease: Boolean? = null,
        @SerializedName("withdraw")
        val withdraw: Boolean? = null
    )
}
