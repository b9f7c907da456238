package com.foodsoul.data.dto.settings

import com.google.gson.annotations.SerializedName

/**
 * Orders for a later time: [enable]d, taken [always] or only while the branch works ([onlyWork]);
 * the delivery limit is the earliest time from now.
 */
class PreOrderSettings(
    @SerializedName("enable")
    val enable: Boolean? = null,
    @SerializedName("always")
    val always: Boolean? = null,
    @SerializedName("only_work")
    val onlyWork: Boolean? = null,
    @SerializedName("time_limits")
    val timeLimits: TimeLimits? = null
) {
    class TimeLimits(
        @SerializedName("delivery_limit")
        val deliveryLimit: DeliveryLimit? = null
    )

    class DeliveryLimit(
        @SerializedName("minimum_minutes")
        val minimumMinutes: Int? = null
    )
}

/**
 * A null settings object counts as disabled; the same holds for isOnlyWork and isAlways.
 */
fun PreOrderSettings?.isEnable(): Boolean = this?.enable == true

fun PreOrderSettings?.isOnlyWork(): Boolean = this?.onlyWork == true

/**
 * The JvmName keeps this from clashing on the JVM with the extension above, which compiles to the
 * same isEnable(PreOrderSettings) signature.
 */
@JvmName("isEnableOf")
fun isEnable(settings: PreOrderSettings?): Boolean = settings.isEnable()

fun isAlways(settings: PreOrderSettings?): Boolean = settings?.always == true

/**
 * This avoids the same clash, here with the isOnlyWork extension.
 */
@JvmName("isOnlyWorkOf")
fun isOnlyWork(settings: PreOrderSettings?): Boolean = settings.isOnlyWork()
